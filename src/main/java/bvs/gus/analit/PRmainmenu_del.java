package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Deletes a menu item with its whole subtree and resets its parent when the parent is left without
 * children.
 */
public class PRmainmenu_del {

    // Удваиваем одинарные кавычки для строкового литерала SQL
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Deletes every descendant of parent, depth first, but not parent itself. Parent links must
     * not form a cycle; if they do, the recursion never ends.
     */
    private static void delChilds(Connection con, String parent) throws SQLException, Exception {
      Statement stmt1 = null;
      Statement stmt2 = null;
      ResultSet rs1 = null;
      String child = "";

      stmt1 = con.createStatement();
      // MnCode is read as CHAR so it can be passed back as a Parent text value. Each recursion
      // level keeps its own result set open while it descends.
      rs1 = stmt1.executeQuery("SELECT CHAR(MnCode) FROM MainMenu WHERE MainMenu.Parent = '" + sqlText(parent) + "'");
      while(rs1.next()) {
        child = rs1.getString(1);
        delChilds(con, child);
      }

      if(rs1 != null)
        rs1.close();
      if(stmt1 != null)
        stmt1.close();

      stmt2 = con.createStatement();
      // Runs after the recursive calls, so each child's own subtree is already gone when the child
      // is deleted.
      stmt2.executeUpdate("DELETE FROM MainMenu WHERE MainMenu.Parent = '" + sqlText(parent) + "'");
      if(stmt2 != null)
        stmt2.close();
    }    


    public static void mainmenu_del (String cMnCode_del, ResultSet[] rs) throws SQLException, Exception{
        
        // Т.к. используем JDBC, для работы с БД необходимо иметь объект класса Connection
        // "jdbc:default:connection" позволяет работать с БД в рамках тек. транзакции
        Connection con = DriverManager.getConnection("jdbc:default:connection");

        Statement  stmtReturn   = null;
        Statement  stmt1        = null;
        Statement  stmt2        = null;

        // Для отслеживания возникающих ошибок
        String cSQLState = "00000"; //"00000" - ошибок нет
        String cSQLMessage = "";
        String cError = "";

            try {
              // Устанавливаю уровень изоляции транзакций
              con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
              // Для работы в рамках транзакции устанавливаю режим автокоммита в false
              con.setAutoCommit(false);                

                // Удаляем любые дочерние подпункты
                delChilds(con, cMnCode_del);

                // Если у папки не осталось детей, то пометим её как не дирректорию
                // Сам удаляемый пункт при проверке не учитывается.
                stmt1 = con.createStatement();
                // Must run before the item itself is deleted. Both subqueries find the parent
                // through the item's own row; once that row is gone they match nothing and the
                // parent stays a folder.
                stmt1.executeUpdate("UPDATE MainMenu SET (Type, Image) = ('F', 'dot') " +
                                    "WHERE MainMenu.MnCode = (SELECT MainMenu.Parent FROM MainMenu WHERE MnCode = '" + sqlText(cMnCode_del) + "') " +
                                    "AND NOT EXISTS (SELECT * FROM MainMenu " +
                                                    "WHERE MainMenu.Parent = " +
                                                    "(SELECT MainMenu.Parent FROM MainMenu " +
                                                    "WHERE MnCode = '" + sqlText(cMnCode_del) + "') " +
                                                    "AND MnCode <> '" + sqlText(cMnCode_del) + "')");
                if(stmt1 != null)
                    stmt1.close();

                // Удалим сам подпункт
                stmt2 = con.createStatement();
                stmt2.executeUpdate("DELETE FROM MainMenu WHERE MnCode = '" + sqlText(cMnCode_del) + "' ");
                if(stmt2 != null)
                    stmt2.close();
                
            }
            catch(SQLException sqle){
              if (sqle != null) {
                  cSQLState = String.valueOf(sqle.getSQLState()).replace('\"', ':').replace('\'', '-');
                  cSQLMessage = String.valueOf(sqle.getMessage()).replace('\"', ':').replace('\'', '-');
              }
            }
            catch (Exception e){
                if (e != null) {
                    cError = e.toString().replace('\"', ':').replace('\'', '-');
                }
            }
            finally {
              // Если ошибок не было, retVal равен "00000". Во всех остальных случаях содержит описание ошибки.
              String retVal = cSQLState + cSQLMessage + cError;              
              if (retVal.equalsIgnoreCase("00000")) {
                // Завершаем транзакцию
                con.commit();
              }
              else {
                // Отменяем все изменения транзакции
                con.rollback();
              }
              // Вернем исходное значение con.setAutoCommit();
              con.setAutoCommit(true);
              
              // Возвратить в программу PERR
              stmtReturn = con.createStatement();

              // The result is a single Perr column: "00000" on success, otherwise the
              // quote-stripped error text.
              rs[0] = stmtReturn.executeQuery("SELECT Perr FROM "
                        + "(VALUES('" + retVal + "')) AS x(Perr)");

              // Закрываем связь
              if (con != null)
                con.close();
            }

    }

}

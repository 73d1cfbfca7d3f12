package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Deletes one level from Levels and from UsLevs as a single unit of work. The outcome is returned
 * in rs[0].
 */
public class PRlevels_del{

    // Удваиваем одинарные кавычки для строкового литерала SQL
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * A level that matches no rows is not an error, and the result is still "00000". Errors are
     * reported in the single Perr column, never thrown.
     */
    public static void levels_del (String cLevel_del, ResultSet[] rs) throws SQLException, Exception{
        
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

                // delete from levels 
                stmt1 = con.createStatement();
                stmt1.executeUpdate("DELETE FROM Levels WHERE Level = '" + sqlText(cLevel_del) + "' ");
                if(stmt1 != null)
                    stmt1.close();

                // delete from usLevs 
                stmt2 = con.createStatement();
                // If this delete fails, the rollback in finally also undoes the Levels delete
                // above.
                stmt2.executeUpdate("DELETE FROM UsLevs WHERE Level = '" + sqlText(cLevel_del) + "' ");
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
              // Any appended error text makes retVal differ from "00000", which causes a rollback.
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

              rs[0] = stmtReturn.executeQuery("SELECT Perr FROM "
                        + "(VALUES('" + retVal + "')) "
                        + "AS x(Perr)");

              // Закрываем связь
              if (con != null)
                con.close();
            }

    }
}

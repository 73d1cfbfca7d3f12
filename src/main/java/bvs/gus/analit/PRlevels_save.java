package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Adds or renames a level in Levels. The outcome is returned in rs[0] as a single Perr column.
 */
public class PRlevels_save{

    // Удваиваем одинарные кавычки для строкового литерала SQL
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * lAddRec == 1 inserts; any other value updates. Values are used untrimmed, so surrounding
     * spaces are stored as given.
     */
    public static void levels_save (String lfm_Level, String lfm_LevName, int lAddRec, ResultSet[] rs) throws SQLException, Exception{
        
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

                
                // Если производится доб. записи
                if(lAddRec == 1) {
                    stmt1 = con.createStatement();
                    // If the database rejects the insert, its SQL state and message become Perr
                    // and nothing is committed.
                    stmt1.executeUpdate("INSERT INTO Levels (Level, LevName) VALUES ('" + sqlText(lfm_Level) + "', '" + sqlText(lfm_LevName) + "') ");
                    if(stmt1!=null)
                        stmt1.close();
                }
                else {
                    stmt2 = con.createStatement();
                    // Level is set to the same value it is matched by, so only LevName really
                    // changes here. If no row matches, nothing changes and the result is still
                    // "00000".
                    stmt2.executeUpdate("UPDATE Levels SET (Level, LevName) = ('" + sqlText(lfm_Level) + "', '" + sqlText(lfm_LevName) + "') " + "WHERE Level = '" + sqlText(lfm_Level) + "' " );
                    if(stmt2 != null)
                        stmt2.close();
                }
                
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

              rs[0] = stmtReturn.executeQuery("SELECT Perr FROM "
                        + "(VALUES('" + retVal + "')) "
                        + "AS x(Perr)");

              // Закрываем связь
              if (con != null)
                con.close();
            }

    }
}

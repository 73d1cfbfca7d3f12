/*
 * Saves one bank-account row in KaSchets for an existing counterparty in Kagents, all inside one
 * transaction on the caller's default JDBC connection. The method first checks that the
 * counterparty exists. It then either inserts a new account with a sequence-generated key, or
 * updates an existing one by Scode. On insert, it fills the new key into the counterparty's
 * documents that have no account yet. Finally it sets modification flags in UserReq for the other
 * users, optionally points Kagents at this account as the default, then commits or rolls back and
 * returns a one-row result set describing the outcome.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * All state is local to the static method, so concurrent calls share nothing except the database
 * rows they touch.
 */
public class PRkaschets_save{

    // Удваиваем одинарные кавычки для строкового литерала SQL
    private static String sqlText(String value) {
        // Example: O'Neil becomes O''Neil; null stays null, and the callers then concatenate it as
        // the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * lAddRec == 1 selects insert, any other value selects update. lfm_lDefaultSch == 1 also makes
     * the account the counterparty's default, or clears that default when lfm_Active is not 1. rs
     * is an output parameter: rs[0] receives the result set built in the finally block.
     */
    public static void kaschets_save (String lfm_Scode, String lfm_SchName, String lfm_Kacode, String lfm_Rassch, String lfm_Korsch, String lfm_Bank, String lfm_Gorod, String lfm_Bik, String lfm_Inn, String lfm_Okohx, String lfm_Okpo, String lfm_Dopoln, String lfm_Level, String lfm_Firm, String lfm_Nplat, String lfm_ValBas, int lfm_lDefaultSch, String lfm_Ancode, String lfm_Bnkcode, String lfm_Citcode, String lfm_Strecode, String lfm_House, String lfm_KPP, int lfm_Active, String lfm_DateCh, String lfm_Adress, int lAddRec, String userid, ResultSet[] rs) throws SQLException, Exception{
        
        // Т.к. используем JDBC, для работы с БД необходимо иметь объект класса Connection
        // "jdbc:default:connection" позволяет работать с БД в рамках тек. транзакции
        Connection con = DriverManager.getConnection("jdbc:default:connection");

        ResultSet rsID     = null;
        ResultSet rs1      = null;

        Statement  stmt1   = null;
        Statement  stmtReturn   = null;

        // Для отслеживания возникающих ошибок
        String cSQLState = "00000"; //"00000" - ошибок нет
        String cSQLMessage = "";
        String cError = "";

        // Error parts are kept apart and concatenated later into retVal, so any non-empty part
        // makes it differ from "00000".
        String cKaschetsError = "";
        String cErrorMessage = "";

        // Пустой код передаем в запрос как NULL, иначе - как строку в кавычках
        lfm_Strecode = lfm_Strecode == null ? "NULL" : (lfm_Strecode.trim().length() == 0 ? "NULL" : "'" + sqlText(lfm_Strecode.trim()) + "'");
        lfm_Citcode  = lfm_Citcode == null ? "NULL" : (lfm_Citcode.trim().length() == 0 ? "NULL" : "'" + sqlText(lfm_Citcode.trim()) + "'");
        lfm_Bnkcode  = lfm_Bnkcode == null ? "NULL" : (lfm_Bnkcode.trim().length() == 0 ? "NULL" : "'" + sqlText(lfm_Bnkcode.trim()) + "'");

            try {
              // Устанавливаю уровень изоляции транзакций
              con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
              // Для работы в рамках транзакции устанавливаю режим автокоммита в false
              con.setAutoCommit(false);
              
                // Проверяем существование клиента
                stmt1 = con.createStatement();
                // A null lfm_Kacode throws NullPointerException here; it lands in the generic
                // Exception catch and causes a rollback.
                rs1 = stmt1.executeQuery("SELECT COUNT(*) AS nRecs FROM Kagents WHERE Kacode = '"+sqlText(lfm_Kacode.trim())+"' ");
                if(rs1.next()) {
                    if(rs1.getInt("nRecs") == 0)
                        throw new PEdeleteError(21);
                }
                else
                    throw new PEdeleteError(21);
                if(rs1 != null)
                    rs1.close();
                if(stmt1 != null)
                    stmt1.close();
                

                // Если производится доб. записи
                if(lAddRec == 1) {
                    stmt1 = con.createStatement();
                    // SELECT FROM NEW TABLE around the INSERT returns the row just inserted, so
                    // the generated Scode is read back in the same call. The incoming lfm_Scode is
                    // ignored in add mode and is replaced by that key.
                    rsID = stmt1.executeQuery("SELECT Scode FROM NEW TABLE (INSERT INTO KaSchets (Scode, SchName, Kacode, Rassch, Korsch, Bank, Gorod, Bik, Inn, Okohx, Okpo, Dopoln, Level, Firm, Nplat, ValBas, Ancode, Bnkcode, Citcode, Strecode, House, KPP, Active, DateCh, Adress) VALUES (CAST (NEXT VALUE FOR SQ_KASCHETS AS CHAR(15)), '" + sqlText(lfm_SchName.trim()) + "', " + "'" + sqlText(lfm_Kacode.trim()) + "', '" + sqlText(lfm_Rassch.trim()) + "', " + "'" + sqlText(lfm_Korsch.trim()) + "', '" + sqlText(lfm_Bank.trim()) + "', " + "'" + sqlText(lfm_Gorod.trim()) + "', '" + sqlText(lfm_Bik.trim()) + "', " + "'" + sqlText(lfm_Inn.trim()) + "', '" + sqlText(lfm_Okohx.trim()) + "', " + "'" + sqlText(lfm_Okpo.trim()) + "', '" + sqlText(lfm_Dopoln.trim()) + "', " + "'" + sqlText(lfm_Level.trim()) + "', '" + sqlText(lfm_Firm.trim()) + "', " + "'" + sqlText(lfm_Nplat.trim()) + "', '" + sqlText(lfm_ValBas.trim()) + "', " + "'" + sqlText(lfm_Ancode.trim()) + "', " + lfm_Bnkcode.trim() + ", " + lfm_Citcode.trim() + ", " + lfm_Strecode.trim() + ", " + "'" + sqlText(lfm_House.trim()) + "', '" + sqlText(lfm_KPP.trim()) + "', " + "INTEGER("+ lfm_Active +"), DATE('" + sqlText(lfm_DateCh.trim()) + "'), " + "'" + sqlText(lfm_Adress.trim()) + "')) ");
                    // If no row came back, lfm_Scode keeps its input value, and that value is used
                    // by the updates below and in the returned row.
                    if(rsID.next())
                        lfm_Scode = rsID.getString("Scode");
                    if(rsID != null)
                        rsID.close();
                    if(stmt1 != null)
                        stmt1.close();

                    // Привязываем новый счет к документам клиента, у которых счет не указан
                        stmt1 = con.createStatement();
                        // Inakld, Onakld and Vschets treat "no account" as NULL, while the next
                        // three tables treat it as blank text. LENGTH(LTRIM(RTRIM(...))) = 0
                        // matches '' or all spaces but not NULL, so each table gets its own test.
                        stmt1.executeUpdate("UPDATE Inakld SET KaScode = '" + sqlText(lfm_Scode.trim()) + "' " + "WHERE Postcode = '" + sqlText(lfm_Kacode.trim()) +"' AND KaScode IS NULL ");
                        if(stmt1!=null)
                           stmt1.close();
                        stmt1 = con.createStatement();
                        stmt1.executeUpdate("UPDATE Onakld SET KaScode = '" + sqlText(lfm_Scode.trim()) + "' " + "WHERE Clcode = '" + sqlText(lfm_Kacode.trim()) +"' AND KaScode IS NULL ");
                        if(stmt1!=null)
                           stmt1.close();
                        stmt1 = con.createStatement();
                        stmt1.executeUpdate("UPDATE Vschets SET KaScode = '" + sqlText(lfm_Scode.trim()) + "' " + "WHERE Clcode = '" + sqlText(lfm_Kacode.trim()) +"' AND KaScode IS NULL ");
                        if(stmt1!=null)
                           stmt1.close();
                        stmt1 = con.createStatement();
                        stmt1.executeUpdate("UPDATE ToiZaks SET KaScode = '" + sqlText(lfm_Scode.trim()) + "' " + "WHERE Kacode = '" + sqlText(lfm_Kacode.trim()) +"' AND LENGTH(LTRIM(RTRIM(KaScode))) = 0 ");
                        if(stmt1!=null)
                           stmt1.close();
                        stmt1 = con.createStatement();
                        stmt1.executeUpdate("UPDATE TovZaks SET KaScode = '" + sqlText(lfm_Scode.trim()) + "' " + "WHERE Kacode = '" + sqlText(lfm_Kacode.trim()) +"' AND LENGTH(LTRIM(RTRIM(KaScode))) = 0 ");
                        if(stmt1!=null)
                           stmt1.close();
                        stmt1 = con.createStatement();
                        stmt1.executeUpdate("UPDATE Zakazs SET KaScode = '" + sqlText(lfm_Scode.trim()) + "' " + "WHERE Kacode = '" + sqlText(lfm_Kacode.trim()) +"' AND LENGTH(LTRIM(RTRIM(KaScode))) = 0 ");
                        if(stmt1!=null)
                           stmt1.close();
                }

                else {
                    if(stmt1!=null)
                        stmt1.close();
                    // Блок на обновление данных
                    stmt1 = con.createStatement();
                    // The row is matched by Scode, so every column, including Kacode, can be
                    // overwritten. If no row matches, zero rows are updated and no error is
                    // raised.
                    stmt1.executeUpdate("UPDATE Kaschets SET (SchName, Kacode, Rassch, Korsch, Bank, Gorod, Bik, Inn, Okohx, Okpo, Dopoln, Level, Firm, Nplat, ValBas, Ancode, Bnkcode, Citcode, Strecode, House, KPP, Active, DateCh, Adress) = ('" + sqlText(lfm_SchName.trim()) + "', '" + sqlText(lfm_Kacode.trim()) + "', " + "'" + sqlText(lfm_Rassch.trim()) + "', '" + sqlText(lfm_Korsch.trim()) + "', " + "'" + sqlText(lfm_Bank.trim()) + "', '" + sqlText(lfm_Gorod.trim()) + "', " + "'" + sqlText(lfm_Bik.trim()) + "', '" + sqlText(lfm_Inn.trim()) + "', " + "'" + sqlText(lfm_Okohx.trim()) + "', '" + sqlText(lfm_Okpo.trim()) + "', " + "'" + sqlText(lfm_Dopoln.trim()) + "', '" + sqlText(lfm_Level.trim()) + "', " + "'" + sqlText(lfm_Firm.trim()) + "', '" + sqlText(lfm_Nplat.trim()) + "', " + "'" + sqlText(lfm_ValBas.trim()) + "', '" + sqlText(lfm_Ancode.trim()) + "', " + lfm_Bnkcode.trim() + ", " + lfm_Citcode.trim() + ", " + lfm_Strecode.trim() + ", '" + sqlText(lfm_House.trim()) + "', " + "'" + sqlText(lfm_KPP.trim()) + "', INTEGER(" + lfm_Active + "), " + "DATE('" + sqlText(lfm_DateCh.trim()) + "'), '" + sqlText(lfm_Adress.trim()) + "') " + "WHERE Scode = '" + sqlText(lfm_Scode.trim()) + "' " );
                    if(stmt1!=null)
                        stmt1.close();
                }

                // ставим отметку о том, что картотека была модифицирована
                stmt1 = con.createStatement();
                // Sets the KaSchets flag for every user except the caller. Other sessions can use
                // it to see that the account file changed.
                stmt1.executeUpdate("UPDATE UserReq SET KaSchets = 1 WHERE Emp_id <> '" + sqlText(userid.trim()) + "' ");
                if(stmt1!=null)
                    stmt1.close();

                //Если указан счет по умолчанию
                if(lfm_lDefaultSch == 1) {
                    // Если активен
                    if(lfm_Active == 1) {
                        stmt1 = con.createStatement();
                        stmt1.executeUpdate("UPDATE Kagents SET Scode = '" + sqlText(lfm_Scode.trim()) + "' " + "WHERE Kacode = '" + sqlText(lfm_Kacode.trim()) + "' ");
                        if(stmt1!=null)
                            stmt1.close();
                    }
                    // Если не активен
                    else {
                        if(stmt1!=null)
                            stmt1.close();
                        stmt1 = con.createStatement();
                        // An inactive account cannot stay the default, so the counterparty's
                        // default is set to an empty string, not NULL.
                        stmt1.executeUpdate("UPDATE Kagents SET Scode = '' WHERE Kacode = '" + sqlText(lfm_Kacode.trim()) + "' ");
                        if(stmt1!=null)
                            stmt1.close();
                    }

                    // Отметка о том, что картотека модифицирована
                    stmt1 = con.createStatement();
                    // Kagents was changed only inside this branch, so its flag is set only here.
                    stmt1.executeUpdate("UPDATE UserReq SET Kagents = 1 WHERE Emp_id <> '" + sqlText(userid.trim()) + "' ");
                    if(stmt1!=null)
                        stmt1.close();
                }
                
            }
            catch(PEdeleteError e) {
              // PEdeleteError only arises from the existence check, before any write, so the
              // rollback undoes nothing yet. The separate marker KASCHETS_ERROR lets the finally
              // block choose the three-column reply.
              if(rs1 != null) rs1.close();
              if(stmt1 != null) stmt1.close();
              cKaschetsError = "KASCHETS_ERROR";
              cErrorMessage = e.toString();
            }
            catch(SQLException sqle){
              if (sqle != null) {
                  // Double and single quotes are swapped for ':' and '-' so the text can sit
                  // inside the SQL string literal built in the finally block. String.valueOf turns
                  // a null state or message into the text null.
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
                String retVal = cSQLState + cSQLMessage + cError
                        + cKaschetsError;
              // Only the untouched state with empty parts gives exactly "00000". Example: a
              // failure with state 42S02 and message x gives retVal "42S02x", which leads to a
              // rollback. A missing counterparty gives "00000KASCHETS_ERROR", which also leads to
              // a rollback.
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
              // The check is indexOf rather than equality because retVal carries the leading
              // "00000" in front of the marker.
              if(retVal.indexOf("KASCHETS_ERROR") >= 0) {
                  rs[0] = stmtReturn.executeQuery("SELECT Perr, SQLState, ErrorMessage FROM "
                        + "(VALUES('" + cKaschetsError + "', '" + cSQLState + "', '" + sqlText(cErrorMessage) + "')) "
                        + "AS x(Perr, SQLState, ErrorMessage)");
              }
              else {
                    // On success the row is Perr = "00000" and code = the saved Scode. On other
                    // failures Perr holds the error text and code holds the key as it stood when
                    // the error occurred.
                    rs[0] = stmtReturn.executeQuery("SELECT Perr, code FROM (VALUES('" + retVal + "', '" + sqlText(lfm_Scode) + "')) AS x(Perr, code)");
              }
              // Закрываем связь
              if (con != null)
                con.close();
            }

    }
}

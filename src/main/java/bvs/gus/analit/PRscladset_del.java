/*
 * Deletes one ScladSet record by its code inside the caller's database session, but refuses when
 * the firm has exactly one record. After a delete it sets the ScladSet flag to 1 in UserReq for
 * every user other than the one given. The count, delete and flag update share one transaction
 * that is committed only on full success and is otherwise rolled back. The outcome comes back as a
 * one-row result set: a Perr and DelErrorMessage pair for a refused delete, and otherwise a single
 * Perr status.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRscladset_del {
    public PRscladset_del() {
    }
    public static void scladset_del(String cSclscode_del, String cFirm, String userid, 
                                        ResultSet [] rs) 
    throws SQLException, Exception {
        Connection con = DriverManager.getConnection("jdbc:default:connection");
        
        ResultSet rs1 = null;
        Statement stmt1 = null, stmtReturn = null;
        
        String cSQLState = "00000", cSQLMessage = "", cError = "", cDelError = "", cDelErrorMessage = "";
        
        try {
            con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
            con.setAutoCommit(false);
            
            // The last remaining record of a firm must not be deleted
            stmt1 = con.createStatement();
            // The count covers only the given firm, while the delete below matches on Sclscode
            // alone. A count of exactly 1 throws; a count of 0, or of 2 or more, lets the delete
            // go ahead.
            rs1  = stmt1.executeQuery("SELECT COUNT(*) AS nRecs " +  
                                      "FROM ScladSet WHERE Firm = '" + cFirm.trim().replace("'", "''") + "' ");
            if (rs1.next()) {
                if (rs1.getInt("nRecs") == 1) {
                    throw new PEdeleteError(15);
                }
            }
            
            if (rs1 != null ) { rs1.close(); }
            if (stmt1 != null ) { stmt1.close(); }
            
            stmt1 = con.createStatement();
            stmt1.executeUpdate("DELETE FROM Scladset WHERE Sclscode = '" + cSclscode_del.trim().replace("'", "''") + "' ");            
            
            if (stmt1 != null ) { stmt1.close(); }
            
            stmt1 = con.createStatement();
            stmt1.executeUpdate("UPDATE UserReq SET ScladSet = 1 WHERE Emp_id <> '" + userid.trim().replace("'", "''") + "' ");            
            
            if (stmt1 != null ) { stmt1.close(); }
        }
        catch (PEdeleteError exDEL) {
            // The throw skipped the closes above, so they are done here instead.
            if (rs1 != null ) { rs1.close(); }
            if (stmt1 != null ) { stmt1.close(); }
            cDelError = "DEL_ERROR";
            cDelErrorMessage = exDEL.toString();
        }
        catch (SQLException exSQL) {
            if (exSQL != null) { 
                cSQLState = String.valueOf(exSQL.getSQLState()).replace('"', ':').replace('\'', '-');
                cSQLMessage = String.valueOf(exSQL.getMessage()).replace('"', ':').replace('\'', '-'); 
            }
        }
        catch (Exception exMain) {
            if (exMain != null) { 
                cError = exMain.toString().replace('"', ':').replace('\'', '-');
            }
        }
        finally {
            // A refused delete gives 00000DEL_ERROR, which is not 00000 and so rolls back, and
            // which contains DEL_ERROR and so selects the two-column result.
            String retVal = cSQLState + cSQLMessage + cError + cDelError; 
            
            if (retVal.equalsIgnoreCase("00000")) { con.commit(); }
            else { con.rollback(); }
            
            // Auto-commit is switched back on only after the commit or rollback has run.
            con.setAutoCommit(true);
            
            stmtReturn = con.createStatement();
            
            if (retVal.indexOf("DEL_ERROR") >= 0) {
                rs[0] = stmtReturn.executeQuery("SELECT Perr, DelErrorMessage " + 
                                                "FROM (VALUES('" + cDelError + "', '" + cDelErrorMessage + "')) " + 
                                                "AS x(Perr, DelErrorMessage)");
            }
            else {
                rs[0] = stmtReturn.executeQuery("SELECT Perr FROM (VALUES('" + retVal + "')) AS x(Perr)");
            }
            if (con != null ) { con.close(); }
        }
        
    }
}

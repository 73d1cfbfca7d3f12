package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRprls_Clear_Date_All___old {
    	
    /**
     * Removes all PrlDate rows up to and including lfm_Date_2 and reports the outcome as one Perr
     * row in rs[0].
     */
    public static void prls_Clear_Date_All(String lfm_Date_2, String userid,
			ResultSet[] rs) throws SQLException, Exception{
    	
        Connection con = DriverManager.getConnection("jdbc:default:connection");
        PreparedStatement stmt1 = null; 		// for DELETE statement
        Statement stmtReturn = null; 	// for SELECT attempt return into a stored procedure
        String cSQLState = "00000"; 	// success SQLState
        String cSQLMessage = ""; 		// holds SQL error message
        String cError = ""; 			// holds error information
        String retVal = "";				// holds result status

        try {

            con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
            con.setAutoCommit(false);

            // удаление
            stmt1 = con.prepareStatement("DELETE FROM db2admin.PrlDate WHERE Prld_Date <= DATE(?) ");
            // A null lfm_Date_2 fails on trim(). The NullPointerException text becomes Perr, and
            // the transaction is rolled back.
            stmt1.setString(1, lfm_Date_2.trim());
            stmt1.executeUpdate();
            if (stmt1 != null)		stmt1.close();

        } // try {
        catch (SQLException ex) {
            if (ex != null) {
                // Quote characters would break the quoted literal the status is placed in, so they
                // are mapped to ':' and '-'.
                cSQLState = String.valueOf(ex.getSQLState()).replace('\"', ':').replace('\'', '-');
                cSQLMessage = String.valueOf(ex.getMessage()).replace('\"', ':').replace('\'', '-');
            } // if (ex != null)
        } // catch (SQLException ex)
        catch (Exception ex) {
            if (ex != null)
                cError = ex.toString().replace('\"', ':').replace('\'', '-');
        } // catch (Exception ex)
        finally {
            retVal = cSQLState + cSQLMessage + cError;

            // retVal equals "00000" only when neither catch ran, since each catch adds text to it.
            if (retVal.equalsIgnoreCase("00000")) {
                con.commit();
            }
            else {
                con.rollback();
            } // if (retVal.equalsIgnoreCase("00000"))

            // Commit or rollback has already ended the transaction before autocommit is switched
            // back on and the status row is selected.
            con.setAutoCommit(true);
            stmtReturn = con.createStatement();

            rs[0] = stmtReturn.executeQuery("SELECT Perr FROM (VALUES('" + retVal + "')) AS x(Perr)");


            if (con != null)
                con.close();
        } // finally
    } // public static void prls_Clear_Date_All(String lfm_Date_2, String userid, ResultSet[] rs)
    
}

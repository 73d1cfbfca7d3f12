package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRprls_Clear_Date_All {
	/**
	 * Deletes every PrlDate row dated on or before lfm_Date_2 in one transaction. It returns a
	 * single Perr column: "00000" on success, else the error text.
	 */
	public static void prls_Clear_Date_All(String lfm_Date_2, String userid, ResultSet[] rs) throws SQLException, Exception {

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
			// The bound is inclusive, so rows dated exactly lfm_Date_2 are removed too. A string
			// that DATE() cannot parse raises an SQL error, and nothing is deleted.
			stmt1 = con.prepareStatement("DELETE FROM db2admin.PrlDate WHERE Prld_Date <= DATE(?) ");
			stmt1.setString(1, lfm_Date_2.trim());
			stmt1.executeUpdate();
			if (stmt1 != null)
				stmt1.close();
		} // try {
		catch (SQLException ex) {
			if (ex != null) {
				// Quotes are replaced because the Perr text is embedded in a single-quoted
				// literal.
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

			if (retVal.equalsIgnoreCase("00000"))
				con.commit();
			else
				con.rollback();

			con.setAutoCommit(true);
			stmtReturn = con.createStatement();
			rs[0] = stmtReturn.executeQuery("SELECT Perr FROM (VALUES('" + retVal + "')) AS x(Perr)");
			if (con != null)
				con.close();
		} // finally
	} // public static void prls_Clear_Date_All(String lfm_Date_2, String userid, ResultSet[] rs)
}

package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRprlPost_del {
	/**
	 * Deletes one PrlPost row by key and returns one Perr row: "00000" on success, otherwise the
	 * SQL state and message or the exception text.
	 */
	public static void prlPost_del(int iPrlp_id_del, String userid, ResultSet[] rs) throws SQLException, Exception {

		Connection con = DriverManager.getConnection("jdbc:default:connection");
		Statement stmt1 = null; 		// for DELETE statement
		Statement stmtReturn = null; 	// for SELECT attempt return into a stored procedure
		String cSQLState = "00000"; 	// success SQLState
		String cSQLMessage = ""; 		// holds SQL error message
		String cError = ""; 			// holds error information
		String retVal = "";				// holds result status
		
		try {
			con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
			con.setAutoCommit(false);
			stmt1 = con.createStatement();
			// The key is an int, so the concatenated text is only digits and an optional minus
			// sign. A key with no row deletes nothing and is not an error.
			stmt1.executeUpdate("DELETE FROM db2admin.PrlPost WHERE Prlp_id = " + iPrlp_id_del);
			if (stmt1 != null)
				stmt1.close();
		} // try {
		catch (SQLException ex) {
			if (ex != null) {
				// Quotes are replaced so the text can sit inside the quoted literal of the result
				// query.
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
	} // public static void prlPost_del(int iPrlp_id_del, String userid, ResultSet[] rs)
}

package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRprlDate_save {
	/**
	 * Stored procedure that updates one PrlDate row and returns one status row (Perr, code)
	 * through rs[0]. Perr is "00000" only when nothing was thrown. Otherwise it holds the SQL
	 * state and message, or the Java exception text.
	 */
	public static void prlDate_save(int lfm_Prld_id, String lfm_Prld_Date, String lfm_Prld_Kurs, String lfm_Prld_Prim, int lAddRec, String userid,
			ResultSet[] rs) throws SQLException, Exception {

		Connection con = DriverManager.getConnection("jdbc:default:connection");
		PreparedStatement stmt1 = null; 		// for UPDATE statement
		Statement stmtReturn = null; 	// for SELECT attempt return into a stored procedure
		String cSQLState = "00000"; 	// success SQLState
		String cSQLMessage = ""; 		// holds SQL error message
		String cError = ""; 			// holds error information
		String retVal = "";				// holds result status

		try {
			con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
			con.setAutoCommit(false);

			if (lAddRec != 1) { // обновление
				// Update Record
				stmt1 = con.prepareStatement("UPDATE db2admin.PrlDate " + 
									"SET Prld_Date = DATE(?), " +
										"Prld_Kurs = DEC(?,12,3), " +
										"Prld_Prim = ? " +
									"WHERE Prld_id = ?"
									);
				// A null argument makes trim() throw. The NullPointerException lands in the
				// Exception catch, and the update is rolled back.
				stmt1.setString(1, lfm_Prld_Date.trim());
				// DEC(?,12,3) keeps three decimals, so "15.5" is stored as 15.500. More than nine
				// integer digits raises an SQL error.
				stmt1.setString(2, lfm_Prld_Kurs.trim());
				stmt1.setString(3, lfm_Prld_Prim.trim());
				stmt1.setInt(4, lfm_Prld_id);
				stmt1.executeUpdate();
				if (stmt1 != null)
					stmt1.close();


			} // if (lAddRec != 1) { // обновление
		} // try {
		catch (SQLException ex) {
			if (ex != null) {
				// Quotes are swapped out because retVal is pasted inside a single-quoted literal
				// in the result query below.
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

			// Any caught error makes retVal longer than "00000", so this one check picks commit or
			// rollback.
			if (retVal.equalsIgnoreCase("00000"))
				con.commit();
			else
				con.rollback();

			con.setAutoCommit(true);
			stmtReturn = con.createStatement();
			rs[0] = stmtReturn.executeQuery("SELECT Perr, code FROM (VALUES('" + retVal + "', " + lfm_Prld_id + ")) AS x(Perr, code)");
			if (con != null)
				con.close();
		} // finally
	} // public static void prlDate_save(int lfm_Prld_id, String lfm_Prld_Date, String lfm_Prld_Kurs, String lfm_Prld_Prim, int lAddRec, String userid, ResultSet[] rs)
}

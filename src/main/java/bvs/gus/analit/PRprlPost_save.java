package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRprlPost_save {
	/**
	 * Inserts a PrlPost row when lAddRec is 1 and updates one for any other value, in one
	 * transaction. It then returns Perr and code through rs[0]. Perr is "00000" only if nothing
	 * was thrown.
	 */
	public static void prlPost_save(int lfm_Prlp_id, int lfm_Prl_id, String lfm_Prlp_Post, String lfm_Prlp_Post_Name, String lfm_Prlp_Prim, int lAddRec, String userid, ResultSet[] rs) throws SQLException, Exception {

		Connection con = DriverManager.getConnection("jdbc:default:connection");
		PreparedStatement stmt1 = null; 		// for INSERT/UPDATE statement
		Statement stmtReturn = null; 	// for SELECT attempt return into a stored procedure
		String cSQLState = "00000"; 	// success SQLState
		String cSQLMessage = ""; 		// holds SQL error message
		String cError = ""; 			// holds error information
		String retVal = "";				// holds result status
		
		try {
			con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
			con.setAutoCommit(false);

			if (lAddRec == 1) { // новая
				// Create new Record
				stmt1 = con.prepareStatement("SELECT Prlp_id FROM NEW TABLE(INSERT INTO db2admin.PrlPost (Prlp_id, Prl_id, Prlp_Post, Prlp_Post_Name, Prlp_Prim) VALUES (NEXT VALUE FOR DB2ADMIN.SQ_PRLPOST, ?, ?, ?, ?)) ");
				stmt1.setInt(1, lfm_Prl_id);
				// Null text arguments make trim() throw. The exception text goes to Perr and
				// nothing is written.
				stmt1.setString(2, lfm_Prlp_Post.trim());
				stmt1.setString(3, lfm_Prlp_Post_Name.trim());
				stmt1.setString(4, lfm_Prlp_Prim.trim());
				ResultSet rsID = stmt1.executeQuery();
				if (rsID.next()) lfm_Prlp_id = rsID.getInt("Prlp_id"); // в эту переменную присваиваем ключ вновь созданной записи в курсоре

				if (stmt1 != null)
					stmt1.close();
			} else { // обновление
				// Update Record
				stmt1 = con.prepareStatement("UPDATE db2admin.PrlPost " + 
									"SET Prlp_Post = ?, " +
										"Prlp_Post_Name = ?, " +
										"Prlp_Prim = ? " +
									"WHERE Prlp_id = ?"
									);
				stmt1.setString(1, lfm_Prlp_Post.trim());
				stmt1.setString(2, lfm_Prlp_Post_Name.trim());
				stmt1.setString(3, lfm_Prlp_Prim.trim());
				// No row with this lfm_Prlp_id means zero rows are changed and the result is still
				// "00000".
				stmt1.setInt(4, lfm_Prlp_id);
				stmt1.executeUpdate();
				if (stmt1 != null)
					stmt1.close();
			} // if (lAddRec == 1)
		} // try {
		catch (SQLException ex) {
			if (ex != null) {
				// Quotes are replaced because Perr is embedded in a single-quoted literal below.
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
			// code is the PrlPost row's key: the new one after an insert, the given one after an update.
			rs[0] = stmtReturn.executeQuery("SELECT Perr, code FROM (VALUES('" + retVal + "', " + lfm_Prlp_id + ")) AS x(Perr, code)");
			if (con != null)
				con.close();
		} // finally
	} // public static void prlPost_save(int lfm_Prlp_id, int lfm_Prl_id, String lfm_Prlp_Post, String lfm_Prlp_Post_Name, String lfm_Prlp_Prim, int lAddRec, String userid, ResultSet[] rs)
}

/*
 * Inserts one UsReport row built from the given user, report, visibility, level and firm values,
 * taking its key from the SQ_USREPORT sequence. It returns a one-row, one-column result set, Perr,
 * that holds "00000" when the insert succeeds and the captured error text when it does not.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRintf_paste_4 {
	public static void intf_paste_4(
		String lfm_Uscode,
		String lfm_Frpcode,
		int lfm_RpVisible,
		String lfm_Level,
		String lfm_Firm,
		ResultSet[] rs)

	throws SQLException, Exception {
		
		// jdbc:default:connection is the connection of the calling database session, as used by
		// Java stored procedures.
		Connection con = DriverManager.getConnection("jdbc:default:connection");
		Statement stmt1=null;
		Statement stmtReturn = null;
		String cSQLState = "00000";
		String cSQLMessage = "";
		String cError ="";
		
		// single quotes are doubled so the values stay inside their SQL literals
		lfm_Uscode = (lfm_Uscode == null ? "NULL" : (lfm_Uscode.trim().length() == 0 ? "NULL" : "'"+lfm_Uscode.trim().replace("'", "''")+"'")); 
		lfm_Frpcode = (lfm_Frpcode == null ? null : lfm_Frpcode.replace("'", "''"));
		lfm_Level = (lfm_Level == null ? null : lfm_Level.replace("'", "''"));
		lfm_Firm = (lfm_Firm == null ? null : lfm_Firm.replace("'", "''"));
		
		try {
			con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
			con.setAutoCommit(false);
			stmt1 = con.createStatement();
			// Uscode arrives already quoted or as a bare NULL, while the other three values are
			// quoted here; a null Frpcode, Level or Firm therefore fails on trim with a
			// NullPointerException, which the Exception branch reports.
			stmt1.executeUpdate("INSERT INTO UsReport (Urpcode, UsCode, Frpcode, RpVisible, Level, Firm) " +
							"VALUES (CAST (NEXT VALUE FOR SQ_USREPORT AS CHAR(15)), "+
							lfm_Uscode.trim() + ", " + 
							"'"+lfm_Frpcode.trim()+ "', " +
							  "INTEGER("+lfm_RpVisible+"), " +
							  "'"+lfm_Level.trim()+ "', " + 
							  "'"+lfm_Firm.trim()+"')");
			if (stmt1 != null) {
				stmt1.close();
			}
			
		} catch (SQLException ex) {
			if (ex != null) {
				// The SQLState replaces the initial "00000", so state 23505 with message dup
				// yields "23505dup"; double quotes become colons and single quotes become hyphens
				// so the text fits inside the VALUES literal built below.
				cSQLState = String.valueOf(ex.getSQLState()).replace('"',':');
				cSQLState = cSQLState.replace('\'','-');
				
				cSQLMessage = String.valueOf(ex.getMessage()).replace('"',':');
				cSQLMessage = cSQLMessage.replace('\'', '-');
			}
		} catch (Exception ex) {
			if (ex != null) {
				cError = ex.toString().replace('"',':');
				cError=cError.replace('\'','-');
			}
		} finally {
			// For a non-SQL failure the state stays "00000" and the error text is appended to it,
			// so only a bare "00000" means success.
			String retVal = cSQLState+cSQLMessage+cError;
			if (stmt1 != null) stmt1.close();
			stmtReturn = con.createStatement();
			rs[0] = stmtReturn.executeQuery("SELECT Perr FROM (VALUES('"+retVal+"')) "+
					"AS x(Perr)");

			if (con != null) con.close();
		}
	}
}

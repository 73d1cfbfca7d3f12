/*
 * Deletes the Kagents record with the given Kacode, together with its KaSchets and StrFirm rows,
 * after checks that can refuse the deletion. When the type is 1, it also removes the UsFirms links
 * and the firm's forms, grids, menus, levels and ScladSet rows. All work runs in one transaction
 * on the caller's connection, which is committed only when no error was recorded. The outcome
 * comes back as a one-row result set.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRkagents_del {
	public static void kagents_del(
		String cKacode_del,
		int iiKaTypeFr,
		String cFirm,
		int noUsedDB,
		String userid,
		ResultSet[] rs)
	
		throws SQLException, Exception {
			Connection con = DriverManager.getConnection("jdbc:default:connection");
			Statement stmt1=null;
			Statement stmt2=null;
			ResultSet rs1 = null;
			Statement stmtReturn = null;
			String cSQLState = "00000";
			String cSQLMessage = "";
			String cError = "";
			String cDelError = "";
			String cDelErrorMessage = "";
			// Stays true unless the deletion is skipped; its value is returned as retVal 1 or 0.
			boolean llRetVal = true;
			
			// single quotes are doubled so the values stay inside their SQL literals
			cKacode_del = (cKacode_del == null ? null : cKacode_del.replace("'", "''"));
			cFirm = (cFirm == null ? null : cFirm.replace("'", "''"));
			userid = (userid == null ? null : userid.replace("'", "''"));
				
			try {
				con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
				con.setAutoCommit(false);
				
				
				
				// For type 1 with noUsedDB equal to 1, the deletion is refused with code 2 when
				// exactly one type-1 Kagents row exists; any other noUsedDB value skips every
				// delete and leaves llRetVal false.
				if (iiKaTypeFr == 1) {
					if (noUsedDB ==1) {
						stmt1 = con.createStatement();
						rs1 = stmt1.executeQuery("SELECT COUNT(*) AS nRecs FROM Kagents WHERE KaTypeFr = 1 ");
						if (rs1.next()) {
							if (rs1.getInt("nRecs") == 1) {
								throw new PEdeleteError(2);
							}
						}
						if (rs1 != null) 
							rs1.close();
						if (stmt1 != null) 
							stmt1.close();
					} else 
						llRetVal = false;
				}
				
				if (llRetVal) {
					stmt1 = con.createStatement();
					// The deletion is refused with code 12 while StrFirm still references the
					// Kacode, and with code 13 while PerCard does; throwing either one means none
					// of the deletes below run.
					rs1 = stmt1.executeQuery("SELECT COUNT(*) AS nRecs FROM StrFirm WHERE Kacode = '"+cKacode_del.trim()+"' ");
					if (rs1.next()) {
						if (rs1.getInt("nRecs") > 0) {
							throw new PEdeleteError(12);
						}
					}
					if (rs1 != null) 
						rs1.close();
					if (stmt1 != null) 
						stmt1.close();
					
					stmt1 = con.createStatement();
					rs1 = stmt1.executeQuery("SELECT COUNT(*) AS nRecs FROM PerCard WHERE Kacode = '"+cKacode_del.trim()+"' ");
					if (rs1.next()) {
						if (rs1.getInt("nRecs") > 0) {
							throw new PEdeleteError(13);
						}
					}
					if (rs1 != null) 
						rs1.close();
					if (stmt1 != null) 
						stmt1.close();
					
					
					
					stmt1 = con.createStatement();
					stmt1.executeUpdate("DELETE FROM Kagents WHERE Kacode = '"+cKacode_del.trim()+"' ");
					if (stmt1 != null) stmt1.close();
					stmt1 = con.createStatement();
					stmt1.executeUpdate("DELETE FROM KaSchets WHERE Kacode = '"+cKacode_del.trim()+"' ");
					if (stmt1 != null) stmt1.close();
					stmt1 = con.createStatement();
					stmt1.executeUpdate("DELETE FROM StrFirm WHERE Kacode = '"+cKacode_del.trim()+"' ");
					if (stmt1 != null) stmt1.close();
					stmt1 = con.createStatement();
					// Sets the three flag columns to 1 on every UserReq row except the one whose
					// Emp_id matches the caller's userid.
					stmt1.executeUpdate("UPDATE UserReq SET (Kagents, KaSchets, StrFirm) = (1,1,1) WHERE Emp_id <> '"+userid.trim()+"' ");
					if (stmt1 != null) stmt1.close();
					if (iiKaTypeFr == 1) {
						stmt1 = con.createStatement();
						stmt1.executeUpdate("DELETE FROM UsFirms WHERE Kacode = '"+cKacode_del.trim()+"' ");
						if (stmt1 != null) stmt1.close();
						stmt1 = con.createStatement();
						// Grids are deleted for each of the firm's form codes before the UsForms
						// rows go, because those codes are read from UsForms; stmt2 is used so
						// that rs1 stays open while the loop runs.
						rs1 = stmt1.executeQuery("SELECT Usfcode FROM UsForms WHERE Firm = '"+cFirm.trim()+"' ");
						while (rs1.next()) {
							stmt2 = con.createStatement();
							stmt2.executeUpdate("DELETE FROM UsGrids WHERE Usfcode = '"+rs1.getString("Usfcode").trim()+"' ");
							if (stmt2 != null) stmt2.close();
						}
						if (rs1 != null) rs1.close();
						if (stmt1 != null) stmt1.close();
						

						
						stmt1 = con.createStatement();
						stmt1.executeUpdate("DELETE FROM UsForms WHERE Firm = '" +cFirm.trim() + "' ");
						if (stmt1 != null) stmt1.close();
						stmt1 = con.createStatement();
						stmt1.executeUpdate("DELETE FROM UsMenu WHERE Firm = '" +cFirm.trim() + "' ");
						if (stmt1 != null) stmt1.close();
						stmt1 = con.createStatement();
						stmt1.executeUpdate("DELETE FROM UsLevs WHERE Firm = '" +cFirm.trim() + "' ");
						if (stmt1 != null) stmt1.close();
						
						
						
						
						stmt1 = con.createStatement();
						stmt1.executeUpdate("DELETE FROM ScladSet WHERE Firm = '" +cFirm.trim() + "' ");
						if (stmt1 != null) stmt1.close();
						stmt1 = con.createStatement();
						// Sets ScladSet to 1 for every other user, the same way the flags were set
						// after the Kagents deletes.
						stmt1.executeUpdate("UPDATE UserReq SET ScladSet = 1 WHERE Emp_id <> '" +userid.trim() + "' ");
						if (stmt1 != null) stmt1.close();
						
						
					}
				}
				
			} catch (PEdeleteError deleteError) {
				// Closes the result set and statement that were open when a check threw; the
				// refusal is recorded as DEL_ERROR together with the exception's text.
				if (rs1 != null) rs1.close();
				if (stmt1 != null) stmt1.close();
				cDelError = "DEL_ERROR";
				cDelErrorMessage = deleteError.toString();
			}
			catch (SQLException ex) {
				if (ex != null) {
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
				// The commit happens only when nothing was appended to the initial "00000"; an SQL
				// error, any other error or a refusal rolls back every delete and update.
				String retVal = cSQLState+cSQLMessage+cError+cDelError;
				if (retVal.equalsIgnoreCase("00000")) {
					con.commit();
				} else {
					con.rollback();
				}
				con.setAutoCommit(true);
				
				stmtReturn = con.createStatement();
				// A refusal returns Perr = DEL_ERROR along with its message and retVal; otherwise
				// Perr holds "00000" or the sanitised error. For example, type 1 with noUsedDB 0
				// returns ('00000', 0).
				if (retVal.indexOf("DEL_ERROR")>=0) {
					rs[0] = stmtReturn.executeQuery("SELECT Perr, DelErrorMessage, retVal FROM (VALUES('"+cDelError+"', '"+cDelErrorMessage+"', "+(llRetVal?"1":"0")+")) " +
						"AS x(Perr, DelErrorMessage, retVal)");
				} else {
					rs[0] = stmtReturn.executeQuery("SELECT Perr, retVal FROM (VALUES('"+retVal+"', "+(llRetVal?"1":"0")+")) " +
					"AS x(Perr, retVal)");
				}

				if (con != null) con.close();
			}

	}
}

/*
 * Saves a report definition in one database transaction, as a Java stored procedure on the calling
 * session's default connection. reporta_save first settles three keys: the form code, the
 * form-report link code and the user-report code. It either finds each in an existing row or draws
 * a new value from a sequence, and flags which rows must be inserted rather than updated. It then
 * writes Report, Form, FrmRep and UsReport in that order, passing the settled keys between them. A
 * caught error becomes a status string; the work is committed only on the success state, and the
 * status and report code go back as a one-row result set.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRreporta_save {
	//doubles single quotes so a value can be placed inside an SQL string literal
	private static String sqlEscape(String value) {
		// Null passes through unchanged; for example O'Neil becomes O''Neil, which the database
		// reads back as O'Neil inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * An lAddRec of 1 creates a new Report row, and lfm_RpCode is replaced by its generated key;
	 * any other value means lfm_RpCode names an existing report to update. Each string argument
	 * used in the SQL is trimmed first, so none of them may be null. Errors raised in the body are
	 * caught and reported through rs[0], whose Perr column holds 00000 on success.
	 */
	public static void reporta_save(
	final String lfm_FrName,
	final int lfm_FrVar,
	final String lfm_FrCapt,
	String lfm_RpCode,
	final String lfm_cDosName,
	final String lfm_cFullName,
	final String lfm_cType,
	final String lfm_FuncIni,
	final String lfm_FormFilter,
	final int lfm_ParmFilter,
	final String lfm_Primech,
	final int lfm_RpPos,
	final String lfm_Uscode,
	final int lfm_RpVisible,
	final String lfm_Level,
	final String lfm_Firm,
	final String cccFirmSet,
	final String USCODE_SET_FORM,
	final String ADMSTID,
	final int lAddRec,
	ResultSet[] rs) throws SQLException, Exception {
	
		// jdbc:default:connection is the connection of the SQL session that called the procedure,
		// so no separate login or URL is involved.
		Connection con = DriverManager.getConnection("jdbc:default:connection");
		ResultSet rsID = null,
			rs1 = null,
			rs2 = null,
			rs3 = null,
			rs4 = null;
		Statement stmt1 = null,
			stmt2 = null,
			stmt3 = null,
			stmt4 = null,
			stmtReturn = null;
		PreparedStatement pstmt1 = null;

		//sqlexception plus exception
		String cSQLState = "00000";
		String cSQLMessage = "";
		String cError = "";

		try {
			// Auto-commit is off so every statement below forms one unit that the finally block
			// commits or rolls back as a whole; repeatable read keeps rows read during the key
			// lookups stable until then.
			con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
			con.setAutoCommit(false);

			// lAdd_Form and lAdd_FrmRep choose INSERT over UPDATE for Form and FrmRep;
			// lAdd_UsReport does the same for UsReport, but only in the branch where lAddRec is
			// not 1.
			boolean lAdd_Form = false,
				lAdd_FrmRep = false,
				lAdd_UsReport = false;
			String lfm_Frpcode = "",
				lfm_URpcode = "",
				lfm_FrCode = "";

			// A new report can have no FrmRep or UsReport rows yet, so both codes come straight
			// from sequences; only the form may already exist.
			if(lAddRec == 1) {
				//add new report
				lAdd_FrmRep = true;
				lAdd_UsReport = true;
				
				//get next fr pk code
				stmt1 = con.createStatement();
				// The sequence value is cast to CHAR(15), a fixed-width type padded with blanks,
				// so it is trimmed before use as a key; e.g. 42 arrives as 42 followed by 13
				// blanks.
				rs1 = stmt1.executeQuery("VALUES(CAST (NEXT VALUE FOR SQ_FRMREP AS CHAR(15)))");
				if(rs1.next()) {
					lfm_Frpcode = rs1.getString(1).trim();
				}
				if(rs1 != null) {
					rs1.close();
				}
				if(stmt1 != null) {
					stmt1.close();
				}
				
				//get next usr pk code
				stmt1 = con.createStatement();
				rs1 = stmt1.executeQuery("VALUES(CAST (NEXT VALUE FOR SQ_USREPORT AS CHAR(15)))");
				if(rs1.next()) {
					lfm_URpcode = rs1.getString(1).trim();
				}
				if(rs1 != null) {
					rs1.close();
				}
				if(stmt1 != null) {
					stmt1.close();
				}
				
				//get previous form code if exist otherwise insert new record
				stmt1 = con.createStatement();
				rs1 = stmt1.executeQuery(
				"SELECT Frcode FROM Form " +
				"WHERE UCASE(LTRIM(RTRIM(FrName))) = UCASE('" + sqlEscape(lfm_FrName.trim()) + "') " +
				"AND FrVar = INTEGER(" + lfm_FrVar + ")");
				// If several forms share the name and variant, the first row returned supplies the
				// code.
				if(rs1.next()) {
					lfm_FrCode = rs1.getString("Frcode").trim();
				} else {
					//get next form pk code
					lAdd_Form = true;
					
					stmt2 = con.createStatement();
					rsID = stmt2.executeQuery("VALUES(CAST (NEXT VALUE FOR SQ_FORM AS CHAR(15)))");
					if(rsID.next()) {
						lfm_FrCode = rsID.getString(1).trim();
					}
					if(rsID != null) {
						rsID.close();
					}
					if(stmt2 != null) {
						stmt2.close();
					}
				}
				if(rs1 != null) {
					rs1.close();
				}
				if(stmt1 != null) {
					stmt1.close();
				}
			} else {
				//get previous form code if exist otherwise insert new record
				stmt1 = con.createStatement();
				// Here lfm_RpCode names an existing report, so each level is looked up in turn:
				// the form by name and variant, then the FrmRep row joining that form to the
				// report, then the user's UsReport row. The first level not found, and every level
				// below it, gets a new sequence code.
				rs1 = stmt1.executeQuery(
				"SELECT Frcode FROM Form " +
				"WHERE UCASE(LTRIM(RTRIM(FrName))) = UCASE('" + sqlEscape(lfm_FrName.trim()) + "') " +
				"AND FrVar = INTEGER(" + lfm_FrVar + ")");
				if(rs1.next()) {
					lfm_FrCode = rs1.getString("Frcode").trim();
					
					//get previous fr pk code if exist otherwise insert new fr record
					stmt2 = con.createStatement();
					rs2 = stmt2.executeQuery(
					"SELECT Frpcode FROM FrmRep " +
					"WHERE Frcode = '" + sqlEscape(lfm_FrCode.trim()) + "' " +
					"AND RpCode = '" + sqlEscape(lfm_RpCode.trim()) + "'");
					if(rs2.next()) {
						lfm_Frpcode = rs2.getString("Frpcode").trim();

						stmt3 = con.createStatement();
						// The lookup filters on cccFirmSet, while the UsReport row written later
						// takes its Firm from lfm_Firm.
						rs3 = stmt3.executeQuery(
						"SELECT URpcode FROM UsReport " +
						"WHERE Frpcode = '" + sqlEscape(lfm_Frpcode.trim()) + "' " +
						"AND Uscode = '" + sqlEscape(lfm_Uscode.trim()) + "' " +
						"AND Firm = '" + sqlEscape(cccFirmSet.trim()) + "'");
						if(rs3.next()) {
							lfm_URpcode = rs3.getString("URpcode").trim();
						} else {
							lAdd_UsReport = true;
							
							//get next pk code
							stmt4 = con.createStatement();
							rs4 = stmt4.executeQuery("VALUES(CAST (NEXT VALUE FOR SQ_USREPORT AS CHAR(15)))");
							if(rs4.next()) {
								lfm_URpcode = rs4.getString(1).trim();
							}
							if(rs4 != null) {
								rs4.close();
							}
							if(stmt4 != null) {
								stmt4.close();
							}
						}
						if(rs3 != null) {
							rs3.close();
						}
						if(stmt3 != null) {
							stmt3.close();
						}
					} else {
						// No link between this form and report exists yet, so the link and its
						// user row are both new.
						lAdd_FrmRep = true;
						lAdd_UsReport = true;
						
						//get next fr pk code
						stmt3 = con.createStatement();
						rs3 = stmt3.executeQuery("VALUES(CAST (NEXT VALUE FOR SQ_FRMREP AS CHAR(15)))");
						if(rs3.next()) {
							lfm_Frpcode = rs3.getString(1).trim();
						}
						if(rs3 != null) {
							rs3.close();
						}
						if(stmt3 != null) {
							stmt3.close();
						}
						
						//get next usr pk code
						stmt3 = con.createStatement();
						rs3 = stmt3.executeQuery("VALUES(CAST (NEXT VALUE FOR SQ_USREPORT AS CHAR(15)))");
						if(rs3.next()) {
							lfm_URpcode = rs3.getString(1).trim();
						}
						if(rs3 != null) {
							rs3.close();
						}
						if(stmt3 != null) {
							stmt3.close();
						}
					}
					if(rs2 != null) {
						rs2.close();
					}
					if(stmt2 != null) {
						stmt2.close();
					}
				} else {
					//get next form pk code
					lAdd_Form = true;
					lAdd_FrmRep = true;
					lAdd_UsReport = true;
					
					stmt2 = con.createStatement();
					rs2 = stmt2.executeQuery("VALUES(CAST (NEXT VALUE FOR SQ_FORM AS CHAR(15)))");
					if(rs2.next()) {
						lfm_FrCode = rs2.getString(1).trim();
					}
					if(rs2 != null) {
						rs2.close();
					}
					if(stmt2 != null) {
						stmt2.close();
					}
					
					//get next fr pk code
					stmt2 = con.createStatement();
					rs2 = stmt2.executeQuery("VALUES(CAST (NEXT VALUE FOR SQ_FRMREP AS CHAR(15)))");
					if(rs2.next()) {
						lfm_Frpcode = rs2.getString(1).trim();
					}
					if(rs2 != null) {
						rs2.close();
					}
					if(stmt2 != null) {
						stmt2.close();
					}
					
					//get next usr pk code
					stmt2 = con.createStatement();
					rs2 = stmt2.executeQuery("VALUES(CAST (NEXT VALUE FOR SQ_USREPORT AS CHAR(15)))");
					if(rs2.next()) {
						lfm_URpcode = rs2.getString(1).trim();
					}
					if(rs2 != null) {
						rs2.close();
					}
					if(stmt2 != null) {
						stmt2.close();
					}					
				}
				if(rs1 != null) {
					rs1.close();
				}
				if(stmt1 != null) {
					stmt1.close();
				}
			}

			//report's treatment
			if(lAddRec == 1){
				//insert new report and get its pk code
				stmt1 = con.createStatement();
				// SELECT ... FROM NEW TABLE (INSERT ...) returns the inserted row, so the key
				// SQ_REPORT generates inside the insert is read back in the same statement. It
				// replaces lfm_RpCode, so the FrmRep row and the returned result carry the new
				// report's code.
				rsID = stmt1.executeQuery(
				"SELECT RpCode FROM NEW TABLE " +
				"(INSERT INTO Report " +
					"(Rpcode, " +
					"cDosName, " +
					"cFullName, " +
					"cType, " +
					"FuncIni, " +
					"FormFilter, " +
					"ParmFilter, " +
					"Primech) " +
				"VALUES " +
					"(CAST (NEXT VALUE FOR SQ_REPORT AS CHAR(15)), " +
					"'" + sqlEscape(lfm_cDosName.trim()) + "', " +
					"'" + sqlEscape(lfm_cFullName.trim()) + "', " +
					"'" + sqlEscape(lfm_cType.trim()) + "', " +
					"'" +  sqlEscape(lfm_FuncIni.trim()) + "', " +
					"'" + sqlEscape(lfm_FormFilter.trim()) + "', " +
					"INTEGER(" + lfm_ParmFilter + "), " +
					"'" + sqlEscape(lfm_Primech.trim()) + "')) ");
				if(rsID.next()) {
					lfm_RpCode = rsID.getString("RpCode");
				}
				if(rsID != null) {
					rsID.close();
				}
				if(stmt1 != null) {
					stmt1.close();
				}
			} else {
				if(stmt1 != null) {
					stmt1.close();
				}

				stmt1 = con.createStatement();
				// Overwrites all seven descriptive columns of the report whose key was passed in;
				// if no report has that code, no row changes and no error is raised.
				stmt1.executeUpdate(
				"UPDATE Report SET " +
					"(cDosName, " +
					"cFullName, " +
					"cType, " +
					"FuncIni, " +
					"FormFilter, " +
					"ParmFilter, " +
					"Primech) = " +
					"('" + sqlEscape(lfm_cDosName.trim()) + "', " +
					"'" + sqlEscape(lfm_cFullName.trim()) + "', " +
					"'" + sqlEscape(lfm_cType.trim()) + "', " +
					"'" +  sqlEscape(lfm_FuncIni.trim()) + "', " +
					"'" + sqlEscape(lfm_FormFilter.trim()) + "', " +
					"INTEGER(" + lfm_ParmFilter + "), " +
					"'" + sqlEscape(lfm_Primech.trim()) + "') " +
				"WHERE RpCode = '" + sqlEscape(lfm_RpCode.trim()) + "' ");
				if(stmt1 != null) {
					stmt1.close();
				}
			}
			//end report treatment
			
			//form's treatment
			if(lAdd_Form){
				stmt1 = con.createStatement();
				stmt1.executeUpdate(
				"INSERT INTO Form (Frcode, FrName, FrCapt, FrVar) " +
				"VALUES " +
				"('" + sqlEscape(lfm_FrCode.trim()) + "', " +
				"'" + sqlEscape(lfm_FrName.trim()) + "', " +
				"'" + sqlEscape(lfm_FrCapt.trim()) + "', " +
				"INTEGER(" + lfm_FrVar + "))");
				if(stmt1 != null) {
					stmt1.close();
				}
			} else {
				if(stmt1 != null) {
					stmt1.close();
				}
				stmt1 = con.createStatement();
				// Because the form was matched case-insensitively on a trimmed name, this rewrites
				// FrName with the caller's spelling; e.g. a stored SALES found by Sales becomes
				// Sales.
				stmt1.executeUpdate(
				"UPDATE Form SET " +
					"(FrName, " +
					"FrCapt, " +
					"FrVar) = " +
					"('" + sqlEscape(lfm_FrName.trim()) + "', " +
					"'" + sqlEscape(lfm_FrCapt.trim()) + "', " +
					"INTEGER(" + lfm_FrVar + ")) " +
				"WHERE Frcode = '" + sqlEscape(lfm_FrCode.trim()) + "'");
				if(stmt1 != null) {
					stmt1.close();
				}
			}
			//end form treatment

			//frmrep's treatment
			if(lAdd_FrmRep){
				stmt1 = con.createStatement();
				stmt1.executeUpdate(
				"INSERT INTO FrmRep (Frpcode, Frcode, Rpcode, RpPos) " +
				"VALUES " +
				"('" + sqlEscape(lfm_Frpcode.trim()) + "', " +
				"'" + sqlEscape(lfm_FrCode.trim()) + "', " +
				"'" + sqlEscape(lfm_RpCode.trim()) + "', " +
				"INTEGER(" + lfm_RpPos + "))");
				if(stmt1 != null) {
					stmt1.close();
				}
			} else {
				if(stmt1 != null) {
					stmt1.close();
				}
				stmt1 = con.createStatement();
				// The row was found by this same Frcode and RpCode, so rewriting them leaves them
				// as they were, and in effect only RpPos changes.
				stmt1.executeUpdate(
				"UPDATE FrmRep SET " +
					"(Frcode, " +
					"Rpcode, " +
					"RpPos) = " +
					"('" + sqlEscape(lfm_FrCode.trim()) + "', " +
					"'" + sqlEscape(lfm_RpCode.trim()) + "', " +
					"INTEGER(" + lfm_RpPos + ")) " +
				"WHERE Frpcode = '" + sqlEscape(lfm_Frpcode.trim()) + "'");
				if(stmt1 != null) {
					stmt1.close();
				}
			}
			//end frmrep treatment
			
			//usreport's treatment
			if(lAddRec == 1){
				//usreport for any user treatment: the users of the first other report get the new one
				pstmt1 = con.prepareStatement("SELECT Rpcode FROM Report WHERE Rpcode <> ? FETCH FIRST 1 ROW ONLY");
				pstmt1.setString(1, lfm_RpCode);
				// Holding the prepared statement in stmt1 lets the shared close below release it.
				stmt1 = pstmt1;
				rs1 = pstmt1.executeQuery();
				if(rs1.next()) {
					stmt2 = con.createStatement();
					rs2 = stmt2.executeQuery(
					"SELECT Frpcode FROM FrmRep " +
					"WHERE Rpcode = '" + sqlEscape(rs1.getString("Rpcode").trim()) + "'");
					// Only the first FrmRep link of that report is used; if there is no other
					// report, or it has no link, the new report gets no UsReport rows.
					if(rs2.next()) {
						stmt3 = con.createStatement();
						rs3 = stmt3.executeQuery(
						"SELECT Uscode, Firm, Level FROM UsReport " +
						"WHERE Frpcode = '" + sqlEscape(rs2.getString("Frpcode").trim()) + "'");
						// Each user row of that link becomes a row for the new link, keeping
						// Uscode, Level and Firm but taking visibility from lfm_RpVisible and a
						// fresh SQ_USREPORT key; e.g. three users on the model report yield three
						// new rows.
						while (rs3.next()) {
							stmt4 = con.createStatement();
							stmt4.executeUpdate(
							"INSERT INTO UsReport " +
							"(URpcode, Uscode, Frpcode, RpVisible, Level, Firm) " +
							"VALUES " +
							"(CAST (NEXT VALUE FOR SQ_USREPORT AS CHAR(15)), " +
							"'" + sqlEscape(rs3.getString("Uscode").trim()) + "', " +
							"'" + sqlEscape(lfm_Frpcode.trim()) + "', " +
							"INTEGER(" + lfm_RpVisible + "), " +
							"'" + sqlEscape(rs3.getString("Level").trim()) + "', " +
							"'" + sqlEscape(rs3.getString("Firm").trim()) + "')");
							if(stmt4 != null) {
								stmt4.close();
							}
						}
						if(rs3 != null) {
							rs3.close();
						}
						if(stmt3 != null) {
							stmt3.close();
						}
					}
					if(rs2 != null) {
						rs2.close();
					}
					if(stmt2 != null) {
						stmt2.close();
					}
				}
				if(rs1 != null) {
					rs1.close();
				}
				if(stmt1 != null) {
					stmt1.close();
				}
				//end usreport's any user treatment
			} else {
				//usreport for particular user treatment
				if(lfm_Uscode.equalsIgnoreCase(USCODE_SET_FORM)) {
					if(lAdd_UsReport){
						if(stmt1 != null) {
							stmt1.close();
						}
						stmt1 = con.createStatement();
						stmt1.executeUpdate(
						"INSERT INTO UsReport (URpcode, Uscode, Frpcode, RpVisible, Level, Firm) " +
						"VALUES " +
						"('" + sqlEscape(lfm_URpcode.trim()) + "', " +
						"'" + sqlEscape(lfm_Uscode.trim()) + "', " +
						"'" + sqlEscape(lfm_Frpcode.trim()) + "', " +
						"INTEGER(" + lfm_RpVisible + "), " +
						"'" + sqlEscape(lfm_Level.trim()) + "', " +
						"'" + sqlEscape(lfm_Firm.trim()) + "')");
						if(stmt1 != null) {
							stmt1.close();
						}
					} else {
						if(stmt1 != null) {
							stmt1.close();
						}
						stmt1 = con.createStatement();
						// The row is found by the URpcode looked up for lfm_Uscode and cccFirmSet,
						// and every column except its key is overwritten.
						stmt1.executeUpdate(
						"UPDATE UsReport SET " +
							"Uscode = '" + sqlEscape(lfm_Uscode.trim()) + "', " +
							"Frpcode = '" + sqlEscape(lfm_Frpcode.trim()) + "', " +
							"RpVisible = INTEGER(" + lfm_RpVisible + "), " +
							"Level = '" + sqlEscape(lfm_Level.trim()) + "', " +
							"Firm = '" + sqlEscape(lfm_Firm.trim()) + "' " +
						"WHERE URpcode = '" + sqlEscape(lfm_URpcode.trim()) + "'");
						if(stmt1 != null) {
							stmt1.close();
						}
					}
				} else {
				//copy the ADMSTID user's report settings that the USCODE_SET_FORM user lacks in the firm
					if (ADMSTID.trim().length() > 0) {
						if(stmt1 != null) {
							stmt1.close();
						}
						if(rs1 != null) {
							rs1.close();
						}
						// The correlated NOT EXISTS checks each of ADMSTID's rows against the
						// outer UsReport.Frpcode, so only links the target user has no row for in
						// lfm_Firm come back; ADMSTID's own rows are read across all firms.
						pstmt1 = con.prepareStatement(
						"SELECT Frpcode, RpVisible, Level FROM UsReport " +
						"WHERE Uscode = '" + sqlEscape(ADMSTID.trim()) + "' " +
						"AND NOT EXISTS (SELECT 1 FROM UsReport u WHERE u.Uscode = ? AND u.Firm = ? AND u.Frpcode = UsReport.Frpcode)");
						pstmt1.setString(1, USCODE_SET_FORM.trim());
						pstmt1.setString(2, lfm_Firm.trim());
						stmt1 = pstmt1;
						rs1 = pstmt1.executeQuery();
						// Each returned link becomes a USCODE_SET_FORM row in lfm_Firm with a new
						// SQ_USREPORT key and ADMSTID's visibility and level.
						while (rs1.next()) {
							stmt2 = con.createStatement();
							stmt2.executeUpdate(
							"INSERT INTO UsReport " +
							"(URpcode, Uscode, Frpcode, RpVisible, Level, Firm) " +
							"VALUES " +
							"(CAST (NEXT VALUE FOR SQ_USREPORT AS CHAR(15)), " +
							"'" + sqlEscape(USCODE_SET_FORM.trim()) + "', " +
							"'" + sqlEscape(rs1.getString("Frpcode").trim()) + "', " +
							"INTEGER(" + rs1.getInt("RpVisible") + "), " +
							"'" + sqlEscape(rs1.getString("Level").trim()) + "', " +
							"'" + sqlEscape(lfm_Firm.trim()) + "')");
							if(stmt2 != null) {
								stmt2.close();
							}
						}
						if(rs1 != null) {
							rs1.close();
						}
						if(stmt1 != null) {
							stmt1.close();
						}
					}
				}
			}
			//end usreport treatment
		} catch (SQLException sqlexc) {
			if (sqlexc != null) {
				// String.valueOf turns a null state or message into the text null. Quotes are
				// replaced because the status is later placed inside a quoted SQL literal without
				// sqlEscape, so no quote may remain; e.g. a message naming 'X' comes out naming
				// -X-.
				cSQLState = String.valueOf(sqlexc.getSQLState()).replace('"', ':').replace('\'', '-');
				cSQLMessage = String.valueOf(sqlexc.getMessage()).replace('"', ':').replace('\'', '-');
			}
		} catch (Exception exc) {
			if (exc != null) {
				cError = exc.toString().replace('"', ':').replace('\'', '-');
			}
		} finally {
			// Success is only the untouched initial state: any caught exception adds text, so e.g.
			// a state of 42X05 plus its message no longer equals 00000, and all work since
			// auto-commit was switched off is rolled back.
			String retVal = cSQLState + cSQLMessage + cError;
			if (retVal.equalsIgnoreCase("00000")) {
				con.commit();
			} else {
				con.rollback();
			}

			// Auto-commit is switched back on once the transaction has ended.
			con.setAutoCommit(true);

			stmtReturn = con.createStatement();
			// Builds a one-row, two-column result from literals: Perr holds the status and code
			// holds the report key, which after an insert is the generated one. Assigning it to
			// rs[0] is how a Java procedure hands a result set back to its caller.
			rs[0] = stmtReturn.executeQuery(
			"SELECT Perr, code " +
			"FROM (VALUES('" + retVal + "', '" + sqlEscape(lfm_RpCode) + "')) AS x(Perr, code)");
		
			if (con != null) {
				con.close();
			}
		}
	}
}

/*
 * Saves one user's layout settings for a form control from within the database, running as a Java
 * routine on the caller's connection. It first finds or creates a Forms row for the form,
 * container and control names. It then updates or inserts the UsForms row for that form, user code
 * and firm, and for Grid base classes it does the same for the UsGrids row keyed by the UsForms
 * code. Each step needs the key produced by the one before, so the order is fixed. Exceptions
 * raised in the main block are turned into text and returned as a one-row status result set rather
 * than thrown.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holder for the static routine; instances carry no state.
 */
public class PRsaveuserform {
    public PRsaveuserform() {
    }
    
    /**
     * Every SQL value is built by string concatenation: strings are trimmed and have single quotes
     * doubled, and ints go in as INTEGER(n) literals. The twelve L, W and O column values are used
     * only when the base class is Grid. rs must have at least one slot, because rs[0] receives the
     * status result set.
     */
    public static void saveuserform(String lfm_Uscode, String lfm_FormName, String lfm_BaseClass, String lfm_ContName, String lfm_UsName, 
                                    int lfm_UsTop, int lfm_UsLeft, int lfm_UsWidth, int lfm_UsHeight, int lfm_UsTabIndex, 
                                    int lfm_UsVisibleV, int lfm_UsVisibleA, int lfm_UsVisibleE, int lfm_UsFontSize, 
                                    String lfm_UsFontName, int lfm_UsFontBold, int lfm_UsFontItalic, int lfm_UsFontUnderline, 
                                    int lfm_UsForeColor, int lfm_UsBackColor, int lfm_UsDisForeColor, int lfm_UsDisBackColor, 
                                    int lfm_UsLCol_1, int lfm_UsLCol_2, int lfm_UsLCol_3, int lfm_UsLCol_4, 
                                    int lfm_UsLCol_5, int lfm_UsLCol_6, int lfm_UsLCol_7, int lfm_UsLCol_8, 
                                    int lfm_UsLCol_9, int lfm_UsLCol_10, int lfm_UsLCol_11, int lfm_UsLCol_12, 
                                    int lfm_UsWCol_1, int lfm_UsWCol_2, int lfm_UsWCol_3, int lfm_UsWCol_4, 
                                    int lfm_UsWCol_5, int lfm_UsWCol_6, int lfm_UsWCol_7, int lfm_UsWCol_8, 
                                    int lfm_UsWCol_9, int lfm_UsWCol_10, int lfm_UsWCol_11, int lfm_UsWCol_12, 
                                    int lfm_UsOCol_1, int lfm_UsOCol_2, int lfm_UsOCol_3, int lfm_UsOCol_4, 
                                    int lfm_UsOCol_5, int lfm_UsOCol_6, int lfm_UsOCol_7, int lfm_UsOCol_8, 
                                    int lfm_UsOCol_9, int lfm_UsOCol_10, int lfm_UsOCol_11, int lfm_UsOCol_12, 
                                    String lfm_Firm, ResultSet [] rs) 
      throws SQLException, Exception {
        // jdbc:default:connection is the connection of the SQL session that called this routine,
        // so every statement here runs in the caller's session.
        Connection con = DriverManager.getConnection("jdbc:default:connection");
        
        // stmt1/rs1 are reused for each successive lookup and stmt2/rs2 for each write, so each
        // one is closed before it is reassigned.
        Statement  stmt1 = null, stmt2 = null, stmtReturn = null;
        ResultSet  rs1 = null, rs2 = null;
        
        // A status of 00000 with an empty message and error means success; the catch blocks
        // overwrite these values.
        String cSQLState = "00000", cSQLMessage = "", cError = "";
        String lfm_FrmCode = "", lfm_UsfCode = "";
        
        // Empty or missing user code becomes the SQL literal NULL, otherwise a quoted string literal
        lfm_Uscode = (lfm_Uscode == null) ? "NULL" : 
                     (lfm_Uscode.trim().length() == 0) ? "NULL" : ("'" + lfm_Uscode.trim().replace("'", "''") + "'");
        
        // SQLException and any other Exception thrown in this block are caught below and become
        // status text.
        try {
            // Repeatable read with auto-commit off keeps the lookups and the following inserts or
            // updates inside one transaction.
            con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
            con.setAutoCommit(false);
            
            stmt1 = con.createStatement();
            // A null form, container or control name throws NullPointerException at trim(), which
            // the generic catch reports in the status text.
            rs1 = stmt1.executeQuery("SELECT FrmCode FROM Forms WHERE FormName = '" + lfm_FormName.trim().replace("'", "''") + "' " + 
                                                                    "AND ContName = '" + lfm_ContName.trim().replace("'", "''") + "' " + 
                                                                    "AND UsName = '" + lfm_UsName.trim().replace("'", "''") + "'");
            // If several rows match, only the first one is used.
            if (rs1.next()) {
                lfm_FrmCode = rs1.getString("FrmCode").trim();            
            }
            else {
                // There is no matching form yet, so one is inserted and its code is read back.
                stmt2 = con.createStatement();
                // SELECT ... FROM NEW TABLE (INSERT ...) returns the inserted row, so the code
                // drawn from sequence SQ_FORMS and cast to CHAR(15) is known without a second
                // query.
                rs2 = stmt2.executeQuery("SELECT FrmCode FROM NEW TABLE (" + 
                                    "INSERT INTO Forms (FrmCode, FormName, ContName, UsName) VALUES " + 
                                    "(CAST (NEXT VALUE FOR SQ_FORMS AS CHAR(15)), '" + lfm_FormName.trim().replace("'", "''") + "', " + 
                                    "'" + lfm_ContName.trim().replace("'", "''") + "', " + 
                                    "'" + lfm_UsName.trim().replace("'", "''") + "'))");
                // If no row comes back, lfm_FrmCode stays empty and the UsForms steps below search
                // and insert with ''.
                if (rs2.next()) {
                    lfm_FrmCode = rs2.getString("FrmCode").trim();
                }
                
                if (rs2 != null ) { rs2.close(); }
                if (stmt2 != null ) { stmt2.close(); }
            }
            
            // Both branches reach this point with lfm_FrmCode set; the lookup is closed before
            // stmt1 is reused.
            if (rs1 != null ) { rs1.close(); }
            if (stmt1 != null ) { stmt1.close(); }
            
            stmt1 = con.createStatement();
            // The user code was already turned into a literal before the try. For example, " ab'c
            // " becomes 'ab''c' and gives Uscode = 'ab''c', while an empty or null code gives
            // Uscode IS NULL, because = NULL would match no row. A quoted value never equals NULL
            // here, because of its quotes.
            rs1 = stmt1.executeQuery("SELECT Usfcode FROM UsForms WHERE Uscode " + (lfm_Uscode.equalsIgnoreCase("NULL") ? "IS NULL " : ("= " + lfm_Uscode.trim())) + " " + 
                                     "AND FrmCode = '" + lfm_FrmCode.trim() + "' " +  
                                     "AND Firm = '" + lfm_Firm.trim().replace("'", "''") + "'");
            // An existing row for this form, user and firm is updated in place, and its Usfcode,
            // FrmCode and Uscode stay as they are.
            if (rs1.next()) {
                stmt2 = con.createStatement();
                // Negative ints print with their minus sign, so a top of -5 becomes INTEGER(-5),
                // which is still a single valid expression.
                stmt2.executeUpdate("UPDATE UsForms SET UsTop = INTEGER(" + lfm_UsTop + "), " +
                                                       "UsLeft = INTEGER(" + lfm_UsLeft + "), " + 
                                                       "UsWidth = INTEGER(" + lfm_UsWidth + "), " +  
                                                       "UsHeight = INTEGER(" + lfm_UsHeight + "), " + 
                                                       "UsTabIndex = INTEGER(" + lfm_UsTabIndex + "), " + 
                                                       "UsVisibleV = INTEGER(" + lfm_UsVisibleV + "), " + 
                                                       "UsVisibleA = INTEGER(" + lfm_UsVisibleA + "), " + 
                                                       "UsVisibleE = INTEGER(" + lfm_UsVisibleE + "), " +
                                                       "UsFontSize = INTEGER(" + lfm_UsFontSize + "), " +
                                                       "UsFontName = '" + lfm_UsFontName.trim().replace("'", "''") + "', " + 
                                                       "UsFontBold = INTEGER(" + lfm_UsFontBold + "), " + 
                                                       "UsFontItalic = INTEGER(" + lfm_UsFontItalic + "), " + 
                                                       "UsFontUnderline = INTEGER(" + lfm_UsFontUnderline + "), " + 
                                                       "UsForeColor = INTEGER(" + lfm_UsForeColor + "), " + 
                                                       "UsBackColor = INTEGER(" + lfm_UsBackColor + "), " + 
                                                       "UsDisForeColor = INTEGER(" + lfm_UsDisForeColor + "), " + 
                                                       "UsDisBackColor = INTEGER(" + lfm_UsDisBackColor + "), " + 
                                                       "Firm = '" + lfm_Firm.trim().replace("'", "''") + "' " + 
                                    "WHERE Usfcode = " + "'" + rs1.getString("Usfcode").trim() + "'");
                
                // Only the update statement is closed here; rs1 belongs to stmt1 and stays
                // readable for the key below.
                if (stmt2 != null ) { stmt2.close(); }
                
                // The key of the updated row is kept so that the Grid step can link to it.
                lfm_UsfCode = rs1.getString("Usfcode").trim();
            }
            else {
                // stmt2 may still reference the statement closed in the form-insert branch;
                // closing an already closed JDBC Statement has no effect.
                if (stmt2 != null ) { stmt2.close(); }
                // Uscode goes into the VALUES list unquoted, because it already holds either NULL
                // or a quoted literal.
                stmt2 = con.createStatement();
                // Insert and read back the generated Usfcode in one statement
                rs2 = stmt2.executeQuery("SELECT Usfcode FROM NEW TABLE (" + 
                                         "INSERT INTO UsForms (Usfcode, FrmCode, Uscode, UsTop, UsLeft, UsWidth, UsHeight, UsTabIndex, " + 
                                                              "UsFontSize, UsFontName, UsFontBold, UsFontItalic, UsFontUnderline, " + 
                                                              "UsForeColor, UsBackColor, UsDisForeColor, UsDisBackColor, " + 
                                                              "UsVisibleV, UsVisibleA, UsVisibleE, Firm) " + 
                                         "VALUES (CAST (NEXT VALUE FOR SQ_USFORMS AS CHAR(15)), " + 
                                                  "'" + lfm_FrmCode.trim() + "', " + lfm_Uscode.trim() + ", INTEGER(" + lfm_UsTop + "), " +
                                                  "INTEGER(" + lfm_UsLeft + "), INTEGER(" + lfm_UsWidth + "), INTEGER(" + lfm_UsHeight + "), " + 
                                                  "INTEGER(" + lfm_UsTabIndex + "), INTEGER(" + lfm_UsFontSize + "), " + 
                                                  "'" + lfm_UsFontName.trim().replace("'", "''") + "', " + "INTEGER(" + lfm_UsFontBold + "), " + 
                                                  "INTEGER(" + lfm_UsFontItalic + "), INTEGER(" + lfm_UsFontUnderline + "), " + 
                                                  "INTEGER(" + lfm_UsForeColor + "), INTEGER(" + lfm_UsBackColor + "), " + 
                                                  "INTEGER(" + lfm_UsDisForeColor + "), INTEGER(" + lfm_UsDisBackColor + "), " + 
                                                  "INTEGER(" + lfm_UsVisibleV + "), INTEGER(" + lfm_UsVisibleA + "), " + 
                                                  "INTEGER(" + lfm_UsVisibleE + "), " + 
                                                  "'" + lfm_Firm.trim().replace("'", "''") + "'" + 
                                                  "))");
                // The generated code is kept untrimmed here, and every later use trims it.
                if (rs2.next()) {
                    lfm_UsfCode = rs2.getString("Usfcode");
                }
                
                if (rs2 != null ) { rs2.close(); }
                if (stmt2 != null ) { stmt2.close(); }
            }
            
            // The UsForms lookup had to stay open until its Usfcode was read in the update branch,
            // so it is closed only now.
            if (rs1 != null ) { rs1.close(); }
            if (stmt1 != null ) { stmt1.close(); }
            
            // Only Grid controls, matched case-insensitively with surrounding spaces ignored, also
            // store per-column settings; other base classes stop after UsForms. A null base class
            // throws NullPointerException and ends in the generic catch.
            if (lfm_BaseClass.trim().equalsIgnoreCase("Grid")) {
                stmt1 = con.createStatement();
                
                // The UsGrids row is looked up by the UsForms code that was found or created
                // above.
                rs1 = stmt1.executeQuery("SELECT UGrcode FROM UsGrids WHERE UsfCode = '" + lfm_UsfCode.trim() + "'");
                if (rs1.next()) {
                    stmt2 = con.createStatement();
                    // The row-value form SET (c1, ..., c36) = (v1, ..., v36) assigns the twelve L,
                    // twelve W and twelve O values by position, so both lists must stay in the
                    // same order.
                    stmt2.executeUpdate("UPDATE UsGrids SET (UsLCol_1, UsLCol_2, UsLCol_3, UsLCol_4, UsLCol_5, " + 
                                                            "UsLCol_6, UsLCol_7, UsLCol_8, UsLCol_9, UsLCol_10, " + 
                                                            "UsLCol_11, UsLCol_12, " + 
                                                            "UsWCol_1, UsWCol_2, UsWCol_3, UsWCol_4, UsWCol_5, " + 
                                                            "UsWCol_6, UsWCol_7, UsWCol_8, UsWCol_9, UsWCol_10, " + 
                                                            "UsWCol_11, UsWCol_12, " + 
                                                            "UsOCol_1, UsOCol_2, UsOCol_3, UsOCol_4, UsOCol_5, " + 
                                                            "UsOCol_6, UsOCol_7, UsOCol_8, UsOCol_9, UsOCol_10, " + 
                                                            "UsOCol_11, UsOCol_12) = " + 
                                                "(INTEGER(" + lfm_UsLCol_1 + "), INTEGER(" + lfm_UsLCol_2 + "), " + 
                                                "INTEGER(" + lfm_UsLCol_3 + "), INTEGER(" + lfm_UsLCol_4 + "), " + 
                                                "INTEGER(" + lfm_UsLCol_5 + "), INTEGER(" + lfm_UsLCol_6 + "), " + 
                                                "INTEGER(" + lfm_UsLCol_7 + "), INTEGER(" + lfm_UsLCol_8 + "), " + 
                                                "INTEGER(" + lfm_UsLCol_9 + "), INTEGER(" + lfm_UsLCol_10 + "), " + 
                                                "INTEGER(" + lfm_UsLCol_11 + "), INTEGER(" + lfm_UsLCol_12 + "), " + 
                                                "INTEGER(" + lfm_UsWCol_1 + "), INTEGER(" + lfm_UsWCol_2 + "), " + 
                                                "INTEGER(" + lfm_UsWCol_3 + "), INTEGER(" + lfm_UsWCol_4 + "), " + 
                                                "INTEGER(" + lfm_UsWCol_5 + "), INTEGER(" + lfm_UsWCol_6 + "), " + 
                                                "INTEGER(" + lfm_UsWCol_7 + "), INTEGER(" + lfm_UsWCol_8 + "), " + 
                                                "INTEGER(" + lfm_UsWCol_9 + "), INTEGER(" + lfm_UsWCol_10 + "), " + 
                                                "INTEGER(" + lfm_UsWCol_11 + "), INTEGER(" + lfm_UsWCol_12 + "), " +  
                                                "INTEGER(" + lfm_UsOCol_1 + "), INTEGER(" + lfm_UsOCol_2 + "), " + 
                                                "INTEGER(" + lfm_UsOCol_3 + "), INTEGER(" + lfm_UsOCol_4 + "), " + 
                                                "INTEGER(" + lfm_UsOCol_5 + "), INTEGER(" + lfm_UsOCol_6 + "), " + 
                                                "INTEGER(" + lfm_UsOCol_7 + "), INTEGER(" + lfm_UsOCol_8 + "), " + 
                                                "INTEGER(" + lfm_UsOCol_9 + "), INTEGER(" + lfm_UsOCol_10 + "), " + 
                                                "INTEGER(" + lfm_UsOCol_11 + "), INTEGER(" + lfm_UsOCol_12 + ")) " + 
                                    "WHERE UGrcode = '" + rs1.getString("UGrcode").trim() + "'");

                    if (stmt2 != null ) { stmt2.close(); }
                }
                else {
                    // This mirrors the UsForms insert but uses executeUpdate, because the new
                    // UGrcode from SQ_USGRIDS is not needed afterwards.
                    if (stmt2 != null ) { stmt2.close(); }
                    stmt2 = con.createStatement();
                    stmt2.executeUpdate("INSERT INTO UsGrids " + 
                                        "(UGrcode, Usfcode, UsLCol_1, UsLCol_2, UsLCol_3, UsLCol_4, UsLCol_5, " + 
                                                           "UsLCol_6, UsLCol_7, UsLCol_8, UsLCol_9, UsLCol_10, UsLCol_11, UsLCol_12, " + 
                                                           "UsWCol_1, UsWCol_2, UsWCol_3, UsWCol_4, UsWCol_5, UsWCol_6, " + 
                                                           "UsWCol_7, UsWCol_8, UsWCol_9, UsWCol_10, UsWCol_11, UsWCol_12, " + 
                                                           "UsOCol_1, UsOCol_2, UsOCol_3, UsOCol_4, UsOCol_5, UsOCol_6, " + 
                                                           "UsOCol_7, UsOCol_8, UsOCol_9, UsOCol_10, UsOCol_11, UsOCol_12) " + 
                                        "VALUES " + 
                                        "(CAST (NEXT VALUE FOR SQ_USGRIDS AS CHAR(15)), '" + lfm_UsfCode.trim() + "', " +  
                                         "INTEGER(" + lfm_UsLCol_1 + "), INTEGER(" + lfm_UsLCol_2 + "), " + 
                                         "INTEGER(" + lfm_UsLCol_3 + "), INTEGER(" + lfm_UsLCol_4 + "), " + 
                                         "INTEGER(" + lfm_UsLCol_5 + "), INTEGER(" + lfm_UsLCol_6 + "), " + 
                                         "INTEGER(" + lfm_UsLCol_7 + "), INTEGER(" + lfm_UsLCol_8 + "), " + 
                                         "INTEGER(" + lfm_UsLCol_9 + "), INTEGER(" + lfm_UsLCol_10 + "), " + 
                                         "INTEGER(" + lfm_UsLCol_11 + "), INTEGER(" + lfm_UsLCol_12 + "), " + 
                                         "INTEGER(" + lfm_UsWCol_1 + "), INTEGER(" + lfm_UsWCol_2 + "), " + 
                                         "INTEGER(" + lfm_UsWCol_3 + "), INTEGER(" + lfm_UsWCol_4 + "), " + 
                                         "INTEGER(" + lfm_UsWCol_5 + "), INTEGER(" + lfm_UsWCol_6 + "), " + 
                                         "INTEGER(" + lfm_UsWCol_7 + "), INTEGER(" + lfm_UsWCol_8 + "), " + 
                                         "INTEGER(" + lfm_UsWCol_9 + "), INTEGER(" + lfm_UsWCol_10 + "), " + 
                                         "INTEGER(" + lfm_UsWCol_11 + "), INTEGER(" + lfm_UsWCol_12 + "), " + 
                                         "INTEGER(" + lfm_UsOCol_1 + "), INTEGER(" + lfm_UsOCol_2 + "), " + 
                                         "INTEGER(" + lfm_UsOCol_3 + "), INTEGER(" + lfm_UsOCol_4 + "), " + 
                                         "INTEGER(" + lfm_UsOCol_5 + "), INTEGER(" + lfm_UsOCol_6 + "), " + 
                                         "INTEGER(" + lfm_UsOCol_7 + "), INTEGER(" + lfm_UsOCol_8 + "), " + 
                                         "INTEGER(" + lfm_UsOCol_9 + "), INTEGER(" + lfm_UsOCol_10 + "), " + 
                                         "INTEGER(" + lfm_UsOCol_11 + "), INTEGER(" + lfm_UsOCol_12 + "))");
                    
                    if (stmt2 != null ) { stmt2.close(); }                    
                }

                // These close the grid lookup, which stayed open while its UGrcode was read for
                // the update.
                if (rs1 != null ) { rs1.close(); }
                if (stmt1 != null ) { stmt1.close(); }
            }
        }
        catch (SQLException exSQL) {
            // Double quotes become colons and single quotes become dashes, so the text can sit
            // inside the single-quoted literal built in finally. String.valueOf turns a null state
            // or message into the text null.
            if (exSQL != null) { 
                // An SQL failure overwrites 00000 with the real state, for example 42704 followed
                // by its message.
                cSQLState = String.valueOf(exSQL.getSQLState()).replace('"', ':').replace('\'', '-');
                cSQLMessage = String.valueOf(exSQL.getMessage()).replace('"', ':').replace('\'', '-');                
            }
        }
        catch (Exception exMain) {
            if (exMain != null) { 
                // On a non-SQL failure the status keeps its 00000 prefix, for example
                // 00000java.lang.NullPointerException.
                cError = exMain.toString().replace('"', ':').replace('\'', '-');
            }
        }
        finally {
            // Status is returned to the caller as a one-row result set
            String retVal = cSQLState + cSQLMessage + cError; 
            
            // Success yields exactly 00000; any failure yields a longer string that starts with a
            // state.
            stmtReturn = con.createStatement();
            // The single-row result is handed back through the caller's array slot. Embedding
            // retVal as a literal works because the replacements above leave it with no single
            // quote.
            rs[0] = stmtReturn.executeQuery("SELECT Perr FROM (VALUES('" + retVal + "')) AS x(Perr)");
            
            // con is never null here, because getConnection either returned it or threw before the
            // try.
            if (con != null ) { con.close(); }
        }
    }
}

/*
 * Inserts one UsGrids row linked to an existing form key, storing three groups of twelve integer
 * values under a new key from sequence SQ_USGRIDS. The form key is the only bound parameter, and
 * the thirty-six integers are written straight into the SQL text. Any failure is captured as text
 * and returned as the single Perr value in rs[0]. No commit or rollback is issued in this method.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

//CREATE PROCEDURE PRintf_paste_2
public class PRintf_paste_2
{
 public static void intf_paste_2
  (String lfm_Usfcode, int lfm_UsLCol_1, int lfm_UsLCol_2, int lfm_UsLCol_3, 
            int lfm_UsLCol_4, int lfm_UsLCol_5, int lfm_UsLCol_6, 
            int lfm_UsLCol_7, int lfm_UsLCol_8, int lfm_UsLCol_9, 
            int lfm_UsLCol_10, int lfm_UsLCol_11, int lfm_UsLCol_12, 
			int lfm_UsWCol_1, int lfm_UsWCol_2, int lfm_UsWCol_3, 
            int lfm_UsWCol_4, int lfm_UsWCol_5, int lfm_UsWCol_6, 
            int lfm_UsWCol_7, int lfm_UsWCol_8, int lfm_UsWCol_9, 
            int lfm_UsWCol_10, int lfm_UsWCol_11, int lfm_UsWCol_12, 
			int lfm_UsOCol_1, int lfm_UsOCol_2, int lfm_UsOCol_3, 
            int lfm_UsOCol_4, int lfm_UsOCol_5, int lfm_UsOCol_6, 
            int lfm_UsOCol_7, int lfm_UsOCol_8, int lfm_UsOCol_9, 
            int lfm_UsOCol_10, int lfm_UsOCol_11, int lfm_UsOCol_12, ResultSet rs[]) 
  throws SQLException, Exception 
  {
     Connection con			= DriverManager.getConnection("jdbc:default:connection");
     PreparedStatement stmt1 		= null;
     Statement  stmtReturn 	= null;
     String     cSQLState	= "00000",
	            cSQLMessage	= "",
	            cError		= "";
     
     try 
      { con.setTransactionIsolation (Connection.TRANSACTION_REPEATABLE_READ);
	    con.setAutoCommit           (false);

        /* insert UsGrids */
        stmt1 = con.prepareStatement ("INSERT INTO UsGrids (UGrcode, Usfcode, " +
										      "UsLCol_1, UsLCol_2, UsLCol_3, UsLCol_4, " +
										      "UsLCol_5, UsLCol_6, UsLCol_7, UsLCol_8, " +
										      "UsLCol_9, UsLCol_10, UsLCol_11, UsLCol_12, " +
										      "UsWCol_1, UsWCol_2, UsWCol_3, UsWCol_4, " +
										      "UsWCol_5, UsWCol_6, UsWCol_7, UsWCol_8, " +
										      "UsWCol_9, UsWCol_10, UsWCol_11, UsWCol_12, " +
										      "UsOCol_1, UsOCol_2, UsOCol_3, UsOCol_4, " +
										      "UsOCol_5, UsOCol_6, UsOCol_7, UsOCol_8, " +
										      "UsOCol_9, UsOCol_10, UsOCol_11, UsOCol_12) " + 
			 "VALUES (CAST (NEXT VALUE FOR SQ_USGRIDS AS CHAR(15)), ?, " +
			   							  "INTEGER(" + lfm_UsLCol_1 + "), " + "INTEGER(" + lfm_UsLCol_2 + "), " +
			   							  "INTEGER(" + lfm_UsLCol_3 + "), " + "INTEGER(" + lfm_UsLCol_4 + "), " +
										  "INTEGER(" + lfm_UsLCol_5 + "), " + "INTEGER(" + lfm_UsLCol_6 + "), " +
			   							  "INTEGER(" + lfm_UsLCol_7 + "), " + "INTEGER(" + lfm_UsLCol_8 + "), " +
										  "INTEGER(" + lfm_UsLCol_9 + "), " + "INTEGER(" + lfm_UsLCol_10 + "), " +
			   							  "INTEGER(" + lfm_UsLCol_11 + "), " + "INTEGER(" + lfm_UsLCol_12 + "), " +
			   							  "INTEGER(" + lfm_UsWCol_1 + "), " + "INTEGER(" + lfm_UsWCol_2 + "), " +
			   							  "INTEGER(" + lfm_UsWCol_3 + "), " + "INTEGER(" + lfm_UsWCol_4 + "), " +
                                          "INTEGER(" + lfm_UsWCol_5 + "), " + "INTEGER(" + lfm_UsWCol_6 + "), " +
			   							  "INTEGER(" + lfm_UsWCol_7 + "), " + "INTEGER(" + lfm_UsWCol_8 + "), " +
			   							  "INTEGER(" + lfm_UsWCol_9 + "), " + "INTEGER(" + lfm_UsWCol_10 + "), " +
			   							  "INTEGER(" + lfm_UsWCol_11 + "), " + "INTEGER(" + lfm_UsWCol_12 + "), " +
			   							  "INTEGER(" + lfm_UsOCol_1 + "), " + "INTEGER(" + lfm_UsOCol_2 + "), " +
										  "INTEGER(" + lfm_UsOCol_3 + "), " + "INTEGER(" + lfm_UsOCol_4 + "), " +
			   							  "INTEGER(" + lfm_UsOCol_5 + "), " + "INTEGER(" + lfm_UsOCol_6 + "), " +
			   							  "INTEGER(" + lfm_UsOCol_7 + "), " + "INTEGER(" + lfm_UsOCol_8 + "), " +
                                          "INTEGER(" + lfm_UsOCol_9 + "), " + "INTEGER(" + lfm_UsOCol_10 + "), " +
			                              "INTEGER(" + lfm_UsOCol_11 + "), " + "INTEGER(" + lfm_UsOCol_12 + "))");
         // The column list and VALUES list must keep the same order (UsLCol_1..12, then
         // UsWCol_1..12, then UsOCol_1..12) because values are matched by position; lfm_UsWCol_3 =
         // 120 becomes INTEGER(120). Trimming removes the blanks a CHAR(15) key from intf_paste_1
         // carries, and a null key throws NullPointerException, which ends up in cError.
         stmt1.setString (1, lfm_Usfcode.trim());
         stmt1.executeUpdate ();
         if (stmt1 != null) { stmt1.close(); }
      }
     catch (SQLException ex) { if (ex != null) 
       {
         // Double and single quotes are replaced so that this text cannot end the quoted literal
         // in the result query below.
         cSQLState   = String.valueOf(ex.getSQLState()).replace('"',':').replace('\'','-');
         cSQLMessage = String.valueOf(ex.getMessage()).replace('"',':').replace('\'','-');
       }
     }
     catch (Exception ex)   
       { if (ex != null) 
         { cError    = ex.toString().replace('"',':').replace('\'','-'); }
       }
     finally 
       { String retVal = cSQLState + cSQLMessage + cError;
         // A second close has no effect under JDBC, and it covers the case where executeUpdate
         // threw before the close in the try block.
         if (stmt1 != null) { stmt1.close(); }
         stmtReturn = con.createStatement ();
         // On success Perr is "00000"; after an SQL failure it is the state followed by the
         // message, so a duplicate key gives "23505" followed by the driver's text.
         rs[0] = stmtReturn.executeQuery ("SELECT Perr FROM (VALUES('" + retVal + "')) AS x(Perr)");
         if (con != null) { con.close(); }
       }
  }
}

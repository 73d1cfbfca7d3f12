/*
 * Inserts one UsForms row built from the given form code, user code, firm, font name and integer
 * values, and hands back both the outcome text and the generated form key. A blank user code is
 * turned into NULL before the insert. One SELECT ... FROM NEW TABLE (INSERT ...) statement both
 * stores the row and returns the Usfcode taken from sequence SQ_USFORMS. The result set in rs[0]
 * has columns Perr and code, and no commit or rollback is issued in this method.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

//CREATE PROCEDURE PRintf_paste_1
public class PRintf_paste_1
{
	public static void intf_paste_1 
	 (String lfm_FrmCode, String lfm_Uscode, int lfm_UsTop, int lfm_UsLeft, int lfm_UsWidth, 
		int lfm_UsHeight, int lfm_UsTabIndex, int lfm_UsFontSize, 
		String lfm_UsFontName, int lfm_UsFontBold, int lfm_UsFontItalic, int lfm_UsFontUnderline, 
		int lfm_UsForeColor, int lfm_UsBackColor, int lfm_UsDisForeColor, int lfm_UsDisBackColor, 
		int lfm_UsVisibleV, int lfm_UsVisibleA, int lfm_UsVisibleE, 
		String lfm_Firm, ResultSet rs[]) 
	 throws SQLException, Exception 
	 {
	    Connection con			= DriverManager.getConnection("jdbc:default:connection");
	    PreparedStatement stmt1 		= null;
	    Statement  stmtReturn 	= null;
	    ResultSet  rsID			= null;
	    String     cSQLState	= "00000",
		           cSQLMessage	= "",
		           cError		= "",
                   lfm_Usfcode  = "";
	   /* Пустой код пользователя записывается как NULL */
	   lfm_Uscode = lfm_Uscode == null ? null : 
	                 (lfm_Uscode.trim().length() == 0 ? null : lfm_Uscode.trim());
	   
	   try 
        { 
    	    con.setTransactionIsolation (Connection.TRANSACTION_REPEATABLE_READ);
		    con.setAutoCommit           (false);

		   /* insert UsForms */
		   /* Usfcode из SQ_USFORMS*/
		   stmt1 = con.prepareStatement 
		       ("SELECT Usfcode FROM " +
		    	"NEW TABLE " +
				"(INSERT INTO UsForms (Usfcode, FrmCode, Uscode, " +
				                      "UsTop, UsLeft, UsWidth, UsHeight, " +
				                      "UsTabIndex, UsFontSize, UsFontName, " +
				                      "UsFontBold, UsFontItalic, UsFontUnderline, " +
				                      "UsForeColor, UsBackColor, UsDisForeColor, UsDisBackColor, " +
				                      "UsVisibleV, UsVisibleA, UsVisibleE, Firm) " +
				                "VALUES (CAST (NEXT VALUE FOR SQ_USFORMS AS CHAR(15)), ?, " + 
				                			  "?, " +
				                			  "INTEGER(" + lfm_UsTop +        "), " + 
				                			  "INTEGER(" + lfm_UsLeft +       "), " + 
				                			  "INTEGER(" + lfm_UsWidth +      "), " +  
				                			  "INTEGER(" + lfm_UsHeight +     "), " +
				                			  "INTEGER(" + lfm_UsTabIndex +   "), " +
				                			  "INTEGER(" + lfm_UsFontSize +   "), " + 
				                			  "?, " + 
				                			  "INTEGER(" + lfm_UsFontBold +   "), " +
				                			  "INTEGER(" + lfm_UsFontItalic +      "), " + 
				                			  "INTEGER(" + lfm_UsFontUnderline +   "), " +  
				                			  "INTEGER(" + lfm_UsForeColor +       "), " +
				                			  "INTEGER(" + lfm_UsBackColor +       "), " + 
				                			  "INTEGER(" + lfm_UsDisForeColor +    "), " + 
				                			  "INTEGER(" + lfm_UsDisBackColor +    "), " +  
				                			  "INTEGER(" + lfm_UsVisibleV +        "), " + 
				                			  "INTEGER(" + lfm_UsVisibleA +        "), " +  
				                			  "INTEGER(" + lfm_UsVisibleE +        "), " + 
				                			  "?))");
		   // Bindings follow the placeholder order in the text: 1 FrmCode, 2 Uscode, 3 UsFontName,
		   // 4 Firm. The integer arguments are not bound but written into the SQL as INTEGER(n),
		   // so lfm_UsTop = -5 becomes INTEGER(-5).
		   stmt1.setString (1, lfm_FrmCode.trim());
		   // A user code that was blank or null is null by this point and is stored as SQL NULL of
		   // type CHAR.
		   if (lfm_Uscode == null) stmt1.setNull (2, Types.CHAR);
		   else                    stmt1.setString (2, lfm_Uscode);
		   stmt1.setString (3, lfm_UsFontName.trim());
		   stmt1.setString (4, lfm_Firm.trim());
		   rsID = stmt1.executeQuery ();
		   // The sequence value is cast to CHAR(15), so the returned code is the number padded
		   // with trailing blanks; intf_paste_2 trims its Usfcode argument before binding it.
		   if (rsID.next ()) lfm_Usfcode = rsID.getString ("Usfcode");
		   if (rsID 	 != null ) { rsID.close();   	}
		   if (stmt1 	 != null ) { stmt1.close();     }
	   }
	   	catch (SQLException ex) { if (ex != null) { 
	   		cSQLState   = String.valueOf(ex.getSQLState()).replace('"',':').replace('\'','-');
		    cSQLMessage = String.valueOf(ex.getMessage()).replace('"',':').replace('\'','-'); } 
	       }
	    catch (Exception ex)   { if (ex != null) cError    = ex.toString().replace('"',':').replace('\'','-'); }
	    finally 
	      { 
		    String retVal = cSQLState + cSQLMessage + cError;
		    // Under JDBC, closing an already closed statement has no effect, and this close
		    // releases the statement when the insert threw before the close in the try block.
		    if (stmt1 	 != null ) { stmt1.close();     }
		    
		    stmtReturn = con.createStatement ();
	    	// lfm_Usfcode starts as "" and is set only after a row is read, so a failed insert
	    	// returns the error text in Perr with an empty code.
	    	rs[0] = stmtReturn.executeQuery ("SELECT Perr, code FROM " +
	    			                         "(VALUES('" + retVal + "', '" + lfm_Usfcode + "')) " +
	    									 "AS x(Perr, code)");
		    if (con != null)         { con.close();  }
		   }
	 }
}

/*
 * Inserts one UsMenu row linking a user code, a menu code and a firm with a visibility value,
 * under a new key taken from sequence SQ_USMENU. A blank user code becomes NULL before the insert.
 * The outcome text is returned as the single Perr value in rs[0], and this method neither commits
 * nor rolls back.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

//CREATE PROCEDURE PRintf_paste_3
public class PRintf_paste_3
{
	public static void intf_paste_3  
	(String lfm_Uscode, String lfm_MnCode, int lfm_MnVisible, 
		String lfm_Firm, ResultSet rs[]) 
	 throws SQLException, Exception 
	 {
	    Connection con			= DriverManager.getConnection("jdbc:default:connection");
	    PreparedStatement stmt1 		= null;
	    Statement  stmtReturn 	= null;
	    String     cSQLState	= "00000",
		           cSQLMessage	= "",
		           cError		= "";
	    
	   /* Пустой код пользователя записывается как NULL */
	   lfm_Uscode = lfm_Uscode == null ? null : 
	                 (lfm_Uscode.trim().length() == 0 ? null : lfm_Uscode.trim());
	  
	   try 
        { con.setTransactionIsolation (Connection.TRANSACTION_REPEATABLE_READ);
		  con.setAutoCommit           (false);
		   /* insert UsMenu */
	       /* Umncode из SQ_USMENU*/
		   stmt1 = con.prepareStatement ("INSERT INTO UsMenu (UMnCode, " +
                                                    "UsCode, " +
                                                    "MnCode, " +
                                                    "MnVisible, " +
                                                    "Firm) " +
                                             "VALUES (CAST (NEXT VALUE FOR SQ_USMENU AS CHAR(15)), " +
                                                    "?, " + 
                                                    "?, " + 
                                                    "INTEGER(" + lfm_MnVisible + "), " + 
                                                    "?)");
		   // Placeholder 1 is UsCode; a blank or null argument has already become null and is
		   // stored as SQL NULL of type CHAR. lfm_MnVisible is written into the SQL text as
		   // INTEGER(n).
		   if (lfm_Uscode == null) stmt1.setNull (1, Types.CHAR);
		   else                    stmt1.setString (1, lfm_Uscode);
		   stmt1.setString (2, lfm_MnCode.trim());
		   // lfm_MnCode and lfm_Firm are trimmed without a null check, so a null value throws
		   // NullPointerException, which is reported through cError.
		   stmt1.setString (3, lfm_Firm.trim());
		   stmt1.executeUpdate ();
		   if (stmt1 != null) { stmt1.close(); }
	   }
	  catch (SQLException ex) 
	    { if (ex != null) 
	      {
		    cSQLState   = String.valueOf(ex.getSQLState()).replace('"',':').replace('\'','-');
	   		cSQLMessage = String.valueOf(ex.getMessage()).replace('"',':').replace('\'','-');
	      }
	    }
	  catch (Exception ex)   
	    { if (ex != null) 
	       { cError  = ex.toString().replace('"',':').replace('\'','-');   }
	    }
	  finally 
	    { String retVal = cSQLState + cSQLMessage + cError;
	      if (stmt1 != null) { stmt1.close(); }
	      stmtReturn = con.createStatement ();
	      // The return has the same shape as in the other procedures: one row in column Perr,
	      // holding "00000" when nothing was caught.
	      rs[0] = stmtReturn.executeQuery ("SELECT Perr FROM (VALUES('" + retVal + "')) AS x(Perr)");
	      if (con != null) { con.close(); }
		}
	 }
}

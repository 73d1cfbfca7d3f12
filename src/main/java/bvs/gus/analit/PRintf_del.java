/*
 * Removes a user's UsForms rows with their UsGrids, plus the user's UsMenu and UsReport rows,
 * either for one firm or, when cFirm equals ccFRMALL, for every firm. Both branches first scan all
 * of UsForms in Java and delete grids by Usfcode, and only then delete the forms, menu and report
 * rows. Grids go first because their keys are read from the forms rows. Errors become the Perr
 * text returned in rs[0], and paste decides whether this call ends the transaction.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

//CREATE PROCEDURE PRintf_del
public class PRintf_del
{
	public static void intf_del (String cFirm, String ccFRMALL, String cUsCode, int paste, ResultSet rs[ ]) 
	  throws SQLException, Exception 
	  {
	    Connection con			= DriverManager.getConnection("jdbc:default:connection");
	    Statement  stmtReturn	= null;
	    PreparedStatement stmt1 		= null,
	                      stmt2 		= null;
	    ResultSet  rs1			= null;
	    String     cSQLState	= "00000",
		           cSQLMessage	= "",
		           cError		= "";
	    
	    try 
        {
		   con.setTransactionIsolation (Connection.TRANSACTION_REPEATABLE_READ);
		   con.setAutoCommit           (false);

		   // The comparison is trimmed and case-insensitive, so a cFirm of "A " against a ccFRMALL
		   // of "a" counts as equal and takes the all-firms path below.
		   if (!cFirm.trim().equalsIgnoreCase(ccFRMALL.trim()))
		     {
               stmt1 = con.prepareStatement ("SELECT Usfcode, UsCode, Firm " +
						               "FROM UsForms");
		       rs1 = stmt1.executeQuery ();

		       while (rs1.next ()) 
		         {
		        	 // Filtering happens in Java, trimmed and case-insensitive. Rows with a null
		        	 // UsCode are skipped, but a row whose UsCode matches and whose Firm is null
		        	 // throws NullPointerException, which ends the work through the Exception
		        	 // handler.
		        	 if (rs1.getString ("UsCode") != null && (rs1.getString ("UsCode")).trim().equalsIgnoreCase(cUsCode.trim()) && 
		        	     (rs1.getString ("Firm")).trim().equalsIgnoreCase(cFirm.trim()))
		               {
		        		 stmt2 = con.prepareStatement ("DELETE FROM UsGrids " +
		          				              "WHERE Usfcode = ?");
		        		 stmt2.setString (1, rs1.getString ("Usfcode").trim());
		          		 stmt2.executeUpdate ();
		           			if (stmt2 != null) { stmt2.close(); }
		               }
		         }
		       if (rs1 	  != null) { rs1.close(); }
		       if (stmt1  != null) { stmt1.close(); }

		     // These deletes match the trimmed user and firm arguments with plain SQL equality.
		     stmt1 = con.prepareStatement ("DELETE FROM UsForms " +
				                  "WHERE Uscode = ? " + "AND Firm = ?");
		     stmt1.setString (1, cUsCode.trim());
		     stmt1.setString (2, cFirm.trim());
		     stmt1.executeUpdate ();
		     if (stmt1 != null) { stmt1.close(); }
	  
		     stmt1 = con.prepareStatement ("DELETE FROM UsMenu " +
		    		              "WHERE Uscode = ? " + "AND Firm = ?");
		     stmt1.setString (1, cUsCode.trim());
		     stmt1.setString (2, cFirm.trim());
		     stmt1.executeUpdate ();
		     if (stmt1 != null) { stmt1.close(); }
		     
		     stmt1 = con.prepareStatement ("DELETE FROM UsReport " +
   		                          "WHERE Uscode = ? " + "AND Firm = ?");
		     stmt1.setString (1, cUsCode.trim());
		     stmt1.setString (2, cFirm.trim());
		     stmt1.executeUpdate ();
		     if (stmt1 != null) { stmt1.close(); }
		     
		     // Returning here still runs the finally block, so this branch also produces the
		     // outcome row.
		     return;
		     }
		   
		   // All-firms path: the same sequence of steps, but rows are matched on the user code
		   // alone.
		   stmt1 = con.prepareStatement ("SELECT Usfcode, UsCode, Firm " +
					               "FROM UsForms");
		   rs1 = stmt1.executeQuery ();
		   while (rs1.next ()) 
		     {
		       if (rs1.getString("UsCode") != null && (rs1.getString("UsCode")).trim().equalsIgnoreCase(cUsCode.trim()))
		         {
		      	   stmt2 = con.prepareStatement ("DELETE FROM UsGrids " +
		      			                "WHERE Usfcode = ?");
		      	   stmt2.setString (1, rs1.getString("Usfcode").trim());
		      	   stmt2.executeUpdate ();
		      	   if (stmt2 != null) { stmt2.close(); }
		         }
		     }
		   if (rs1 != null) { rs1.close(); }
		   if (stmt1 != null) { stmt1.close(); }

		   stmt1 = con.prepareStatement ("DELETE FROM UsForms " +
		    		                "WHERE Uscode = ?");
		   stmt1.setString (1, cUsCode.trim());
		   stmt1.executeUpdate ();
		   if (stmt1 != null) { stmt1.close(); }

		   stmt1 = con.prepareStatement ("DELETE FROM UsMenu " +
		    		                "WHERE Uscode = ?");
		   stmt1.setString (1, cUsCode.trim());
		   stmt1.executeUpdate ();
		   if (stmt1 != null) { stmt1.close(); }
		   
		   stmt1 = con.prepareStatement ("DELETE FROM UsReport " +
		    		                "WHERE Uscode = ?");
		   stmt1.setString (1, cUsCode.trim());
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
		catch (Exception ex)   { if (ex != null) cError    = ex.toString().replace('"',':').replace('\'','-'); }
	    finally 
	      { String retVal = cSQLState + cSQLMessage + cError;
	        // With paste equal to 0, the call commits on "00000" and rolls back otherwise. For any
	        // other value this method neither commits nor rolls back and leaves auto-commit off.
	        if (paste == 0)
	         { if (retVal.equalsIgnoreCase("00000"))
                 con.commit ();
               else 
                  con.rollback ();
            
               con.setAutoCommit (true);
         }
             
            stmtReturn = con.createStatement ();
            // Returns a single row whose Perr column holds "00000" or the error text with its
            // quotes replaced.
            rs[0] = stmtReturn.executeQuery ("SELECT Perr FROM (VALUES('" + retVal + "')) AS x(Perr)");
    		if (con != null) { con.close(); }
	      }
	  }
}

/*
 * Deletes a menu node and its whole subtree from MainMenu in one repeatable-read transaction, then
 * removes the UsMenu rows that carry the node's own code. funcmenu_del drives the work in a fixed
 * order: delChilds walks the subtree depth first, then the parent's Type and Image are updated,
 * and only then is the node row deleted. Any exception is turned into text that decides between
 * commit and rollback, and that text goes back to the caller as a one-row, one-column result set
 * in rs[0].
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

//CREATE PROCEDURE PRfuncmenu_del
public class PRfuncmenu_del
{
  /* Рекурсивно удаляем всех потомков элемента parent */
  private static void delChilds (Connection con, String parent) throws SQLException, Exception 
   {
    PreparedStatement stmt1 = null;
    ResultSet  rs 	    = null;
    String     child    = "";

    // Children are found through their Parent column, and each child code is trimmed before the
    // recursive call.
    stmt1 = con.prepareStatement ("SELECT MnCode FROM MainMenu WHERE Parent = ?");
    stmt1.setString (1, parent);
	rs = stmt1.executeQuery ();
	// Depth first: for A→B→C, delChilds(A) reaches C and finds nothing under it, then B's pass
	// deletes C and A's pass deletes B; the caller removes A itself. This result set stays open
	// while the nested calls run their own queries on the same connection.
	while (rs.next ()) 
	  {
		child = rs.getString("MnCode").trim();
		delChilds(con, child);
	  }
	
	if (rs      != null) { rs.close();		   }
	if (stmt1   != null) { stmt1.close();      }
	
	// This runs only after every deeper level is gone, and it removes all direct children of
	// parent in one statement.
	stmt1 = con.prepareStatement ("DELETE FROM MainMenu WHERE Parent = ?");
	stmt1.setString (1, parent);
	stmt1.executeUpdate ();
	if (stmt1 != null) stmt1.close();
   }
  
	public static void funcmenu_del(String cMnCode_del, ResultSet rs[ ]) throws SQLException, Exception 
	  {
	    Connection con			= DriverManager.getConnection("jdbc:default:connection");
	    Statement  stmtReturn 	= null;
	    PreparedStatement stmt1 	= null;
	    String     cSQLState	= "00000",
		           cSQLMessage	= "",
		           cError		= "";
	    
	    try 
        {
		   // Repeatable read with auto-commit off keeps the subtree delete, the parent update and
		   // the row deletes in one unit, which the finally block either commits or rolls back.
		   con.setTransactionIsolation (Connection.TRANSACTION_REPEATABLE_READ);
		   con.setAutoCommit           (false);

		   /* Удаляем все дочерние элементы удаляемой ветки */
			delChilds(con, cMnCode_del);
			 
			 /*Если "предок" больше не имеет детей, то для него
			   ставим признак FOLDER в MainMenu.Type*/
			 stmt1 = con.prepareStatement ("UPDATE MainMenu SET (Type, Image) = " +
			 		               "('F', 'dot') "    + 
			 		               "WHERE MainMenu.MnCode = " + 
					                "(SELECT MainMenu.Parent " + 
							             "FROM MainMenu " +
							              "WHERE MnCode = ?) " +
								"AND NOT EXISTS " +
								"(SELECT * " +
				                  "FROM MainMenu " +
				                 "WHERE MainMenu.Parent = " +
				                "(SELECT MainMenu.Parent " +
  		                		      "FROM MainMenu " +
				                 	 "WHERE MnCode = ?) " +
				                   "AND MnCode <> ?)");
			 // This update must run before the node row is deleted, because both subqueries find
			 // the parent through the node's own row. Placeholder 3 leaves the node out of the
			 // sibling check, so a parent whose only child is this node gets 'F' and 'dot'.
			 stmt1.setString (1, cMnCode_del);
			 stmt1.setString (2, cMnCode_del.trim());
			 stmt1.setString (3, cMnCode_del.trim());
			 stmt1.executeUpdate ();
			 if (stmt1 != null) { stmt1.close(); }
			
			/* Удаляем из общего дерева */
			stmt1 = con.prepareStatement ("DELETE FROM MainMenu WHERE MnCode = ?");
			stmt1.setString (1, cMnCode_del.trim());
			stmt1.executeUpdate ();
			if (stmt1 != null) { stmt1.close(); }
			
			stmt1 = con.prepareStatement ("DELETE FROM UsMenu WHERE MnCode = ?");
			stmt1.setString (1, cMnCode_del.trim());
			stmt1.executeUpdate ();
			if (stmt1 != null) { stmt1.close(); }
          }		    
		catch (SQLException ex) 
	      { if (ex != null) 
	        {
		    	// Quotes are swapped for ':' and '-' because this text is later placed inside a
		    	// single-quoted SQL literal.
		    	cSQLState   = String.valueOf(ex.getSQLState()).replace('"',':').replace('\'','-');
	    		cSQLMessage = String.valueOf(ex.getMessage()).replace('"',':').replace('\'','-');
	        }
	      }
		catch (Exception ex)   { if (ex != null) cError    = ex.toString().replace('"',':').replace('\'','-'); }
	    finally 
	      { String retVal = cSQLState + cSQLMessage + cError;
	        // Only the untouched initial state, with no exception caught, yields exactly "00000".
	        // A failure such as state 23503 plus its message gives a longer string and triggers a
	        // rollback.
	        if (retVal.equalsIgnoreCase("00000"))
              con.commit ();
            else 
               con.rollback ();
            
            con.setAutoCommit (true);
             
            stmtReturn = con.createStatement ();
            // The caller gets its outcome as one row in column Perr: "00000" on success, or
            // otherwise the SQL state, message and exception text joined together.
            rs[0] = stmtReturn.executeQuery ("SELECT Perr FROM (VALUES('" + retVal + "')) AS x(Perr)");
    		if (con != null)         	{ con.close();             }
		   }
	  }
}

/*
 * Deletes every db2admin.PrlDate row whose Prl_id equals iPrl_id_del in one transaction. It
 * returns a one-row result set whose Perr column reads 00000 after commit, or, after rollback,
 * carries the SQLSTATE and message or the exception text.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRprList_clear {
	public static void prList_clear(int iPrl_id_del,String userid,ResultSet[] rs) throws SQLException,Exception{

		Connection con = DriverManager.getConnection( "jdbc:default:connection" );
        
		Statement stmt1 = null, stmtReturn = null;

		String cSQLState = "00000";
		String cSQLMessage = "";
		String cError = "";

		try{ 

			con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
			con.setAutoCommit(false);

				stmt1 = con.createStatement();
				// The id is an int spliced in as a numeric literal; an id with no PrlDate rows
				// deletes nothing and still reports 00000.
				stmt1.executeUpdate("DELETE FROM db2admin.PrlDate WHERE Prl_id = "+iPrl_id_del);
			    
			    if (stmt1 != null)
			      stmt1.close();			    

		}
		
		catch( SQLException ex ){ 
			if(ex != null) {
				cSQLState = String.valueOf(ex.getSQLState()).replace('"',':').replace('\'','-');
			    cSQLMessage = String.valueOf(ex.getMessage()).replace('"',':').replace('\'','-');
			}
			return;
		}
                      
		catch(Exception ex){
			if(ex != null)
				cError = ex.toString().replace('"',':').replace('\'','-');
		   return;
		} 
		finally { 
		 
			String retVal = cSQLState + cSQLMessage + cError;
		 
			// Commit happens only when neither catch ran, since the return in each catch still
			// passes through this block.
			if(retVal.equalsIgnoreCase("00000")) {
		     con.commit();
			}
			else {
				con.rollback();
			}
		 
		    con.setAutoCommit(true);
			
		    stmtReturn = con.createStatement();
			// Perr is built from the status texts whose quotes were swapped in the catches, and
			// rs[0] passes this result set to the caller.
			rs[0] = stmtReturn.executeQuery("SELECT Perr FROM (VALUES('"+retVal+"')) AS x(Perr)");
			
			if(con != null)
				con.close( );
		} 

	}
}

/*
 * Removes one FedOkr row, clears Fedcode on every City row that pointed to it, and marks both the
 * FedOkr and City lists as changed for all other users, all in one transaction. Any failure is
 * stored as a status string. The finally block commits on "00000", rolls back otherwise, and
 * returns the status as a one-row result set in rs[0].
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRfedokr_del
{
 // Doubles single quotes so a value can be embedded in an SQL string literal
 private static String quote(String value){
  return (value==null) ? null : value.replace("'", "''");
 }

public static void fedokr_del (String cFedcode_del, String userid, ResultSet[] rs) throws SQLException, Exception {

 Connection con = DriverManager.getConnection("jdbc:default:connection");

 Statement stmt1 = null;

 Statement stmtReturn = null;

 String cSQLState="00000", cSQLMessage = "", cError = "";
 
 try{
     con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
     con.setAutoCommit(false);

     stmt1 = con.createStatement();     
      
     stmt1.executeUpdate("DELETE FROM FedOkr"+" WHERE Fedcode = '"+quote(cFedcode_del.trim())+"' "); 

     if(stmt1 != null)
      stmt1.close();
      
     stmt1 = con.createStatement();     

     // City rows are kept but detached by setting Fedcode to NULL, the same value PRcity_save
     // writes for a blank code.
     stmt1.executeUpdate("UPDATE City"+
                         " SET Fedcode = NULL"+
                         " WHERE Fedcode = '"+quote(cFedcode_del.trim())+"' ");

	 if(stmt1 != null)
	  stmt1.close();      
	  
     stmt1 = con.createStatement();     

     // Both flags are set because city data changed along with the FedOkr list.
     stmt1.executeUpdate("UPDATE UserReq"+
                         " SET (FedOkr, City) ="+
                         " (1,1)"+ 
                         " WHERE Emp_id <> '"+ quote(userid.trim())+"' ");
                         
	 if(stmt1 != null)
	  stmt1.close();                       
 }
 catch(SQLException ex){
  if(ex != null){
     cSQLState = String.valueOf(ex.getSQLState()).replace('"',':').replace('\'','-');
     cSQLMessage = String.valueOf(ex.getMessage()).replace('"',':').replace('\'','-');
  }
 }
 catch(Exception ex){
  if(ex != null)
    cError = ex.toString().replace('"',':').replace('\'','-');
 }
 finally{ 
  String retVal = cSQLState + cSQLMessage + cError;

  // A failure in any of the three statements rolls back all of them together.
  if (retVal.equalsIgnoreCase("00000"))
   con.commit();
  else
   con.rollback();      

  con.setAutoCommit(true);   

  stmtReturn = con.createStatement();
  rs[ 0 ] = stmtReturn.executeQuery("SELECT Perr FROM (VALUES"+ "('" + retVal + "')) AS x(Perr)");
  
  if (con != null)
   con.close (); // Close the connection
 }
}
}

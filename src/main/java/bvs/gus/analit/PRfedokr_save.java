/*
 * Creates or edits one FedOkr row in a transaction and marks FedOkr as changed for every other
 * user in UserReq. New rows get Fedcode from the SQ_FEDOKR sequence, returned through SELECT FROM
 * NEW TABLE, and that code goes back to the caller with the status text. Exceptions become a
 * status string. The finally block commits only when the status is still "00000" and returns
 * status and code as a one-row result set in rs[0].
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRfedokr_save
{
 // Doubles single quotes so a value can be embedded in an SQL string literal
 private static String quote(String value){
  return (value==null) ? null : value.replace("'", "''");
 }

/**
 * lAddRec equal to 1 inserts and ignores lfm_Fedcode; other values update the row with that code.
 * Text fields are trimmed, so a null field ends in a caught NullPointerException and a rollback.
 */
public static void fedokr_save (String lfm_Fedcode, String lfm_FedOkroug, String lfm_Level, String lfm_Firm, int lAddRec, String userid, ResultSet[] rs) throws SQLException, Exception {

 Connection con = DriverManager.getConnection("jdbc:default:connection");

 ResultSet rsID  = null;
 
 Statement stmt1 = null;

 Statement stmtReturn = null;

 String cSQLState="00000", cSQLMessage = "", cError = "";
 
 try{
     con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
     con.setAutoCommit(false);

     if(lAddRec==1){
      stmt1 = con.createStatement();     

      rsID = stmt1.executeQuery("SELECT Fedcode FROM NEW TABLE "+
                          		" (INSERT INTO FedOkr (Fedcode, FedOkroug, Level, Firm)"+
                          		                 " VALUES (CAST (NEXT VALUE FOR SQ_FEDOKR AS CHAR(15)), " +
	                             "'" + quote(lfm_FedOkroug.trim()) + "', "+
                             "'" + quote(lfm_Level.trim()) + "', "+
	                         "'" + quote(lfm_Firm.trim()) + "')) ");
	  // On insert, the generated code replaces lfm_Fedcode. If the insert fails, the caller's
	  // value is returned unchanged.
	  if(rsID.next())
          lfm_Fedcode = rsID.getString("Fedcode");
	  
      if(rsID != null)
       rsID.close();
      if(stmt1 != null)
       stmt1.close();
     }
     else{
      stmt1 = con.createStatement();     
     
      // Fedcode is only matched, never set, so an existing code stays fixed.
      stmt1.executeUpdate("UPDATE FedOkr"+
                          " SET (FedOkroug, Level, Firm) ="+
                          " ("+
                          " '" + quote(lfm_FedOkroug.trim()) + "', "+
                          " '"+quote(lfm_Level.trim())+"', " +                          
                          " '" + quote(lfm_Firm.trim()) + "') "+ 
                          " WHERE Fedcode = '"+quote(lfm_Fedcode.trim())+"' ");
                          
      if(stmt1 != null)
       stmt1.close(); 
     }

     stmt1 = con.createStatement();     
   
     stmt1.executeUpdate("UPDATE UserReq"+
                         " SET FedOkr = 1"+ 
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

  // For example, an SQLException with state "22001" makes the status "22001" plus its message, so
  // the save is rolled back and that text is returned in Perr.
  if (retVal.equalsIgnoreCase("00000"))
   con.commit();
  else
   con.rollback();      

  con.setAutoCommit(true);   

  stmtReturn = con.createStatement();
  rs[ 0 ] = stmtReturn.executeQuery("SELECT Perr, code FROM (VALUES"+ "('" + retVal + "', '" + quote(lfm_Fedcode) + "')) AS x(Perr, code)");
  
  if (con != null)
   con.close (); // Close the connection
 }
}
}

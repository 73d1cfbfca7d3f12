/*
 * Deletes one employee and every row keyed to that code in one transaction: the Employee row, its
 * UserReq row, and its UsFirms, UsForms, UsGrids, UsMenu, UsReport and UsLevs rows. It then flags
 * the employee list as changed for every other user. Failures are caught into a status string. The
 * finally block commits when the status is exactly "00000", rolls back otherwise, and hands back
 * the status as a one-row result set in rs[0].
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRemployee_del
{
 // Doubles single quotes so a value can be embedded in an SQL string literal
 private static String quote(String value){
  return (value==null) ? null : value.replace("'", "''");
 }

/**
 * cEmpcode_del is trimmed before every match. A code with no rows is not an error, because each
 * DELETE then simply affects nothing.
 */
public static void employee_del (String cEmpcode_del, String userid, ResultSet[] rs) throws SQLException, Exception {

 Connection con = DriverManager.getConnection("jdbc:default:connection");

 ResultSet rs1 = null;
 
 Statement stmt1 = null;
 Statement stmt2 = null;

 Statement stmtReturn = null;

 String cSQLState="00000", cSQLMessage = "", cError = "";
 
 try{
     con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
     con.setAutoCommit(false);

     stmt1 = con.createStatement();     
      
     stmt1.executeUpdate("DELETE FROM Employee"+" WHERE Empcode = '"+quote(cEmpcode_del.trim())+"'");
     
     if(stmt1 != null)
      stmt1.close();

     stmt1 = con.createStatement();     
      
     stmt1.executeUpdate("DELETE FROM UserReq"+" WHERE Emp_id = '"+quote(cEmpcode_del.trim())+"'");
     
     if(stmt1 != null)
      stmt1.close(); 

     stmt1 = con.createStatement();     
      
     stmt1.executeUpdate("DELETE FROM UsFirms"+" WHERE Uscode = '"+quote(cEmpcode_del.trim())+"'");
     
     if(stmt1 != null)
      stmt1.close(); 

     stmt1 = con.createStatement();     
      
     // UsGrids rows are keyed by form code, not by user, so the user's form codes are read from
     // UsForms first. UsForms itself is deleted only afterwards, because deleting it earlier would
     // leave this query empty and the grid rows in place.
     rs1 = stmt1.executeQuery("SELECT Usfcode"+
                              " FROM UsForms"+ 
                              " WHERE Uscode = '"+quote(cEmpcode_del.trim())+"'");
     while (rs1.next())	{
      // A separate statement is used so the open cursor on stmt1 keeps its position while each
      // delete runs.
      stmt2 = con.createStatement();     

      stmt2.executeUpdate("DELETE FROM UsGrids"+" WHERE Usfcode = '"+quote(rs1.getString("Usfcode").trim())+"'");
                      
      if(stmt2 != null)
       stmt2.close();
     }	
     if (rs1 != null)
      rs1.close();   

     if(stmt1 != null)
      stmt1.close();

     stmt1 = con.createStatement();     
   
     stmt1.executeUpdate("DELETE FROM UsForms"+" WHERE Uscode = '"+quote(cEmpcode_del.trim())+"'");
     
     if(stmt1 != null)
      stmt1.close(); 

     stmt1 = con.createStatement();     
      
     stmt1.executeUpdate("DELETE FROM UsMenu"+" WHERE Uscode = '"+quote(cEmpcode_del.trim())+"'");
     
     if(stmt1 != null)
      stmt1.close(); 

     stmt1 = con.createStatement();     
      
     stmt1.executeUpdate("DELETE FROM UsReport"+" WHERE Uscode = '"+quote(cEmpcode_del.trim())+"'");
     
     if(stmt1 != null)
      stmt1.close();

     stmt1 = con.createStatement();     
      
     stmt1.executeUpdate("DELETE FROM UsLevs"+" WHERE Uscode = '"+quote(cEmpcode_del.trim())+"'");
     
     if(stmt1 != null)
      stmt1.close();      
      
     stmt1 = con.createStatement();     
   
     // The deleted employee's UserReq row was removed above, so only the remaining users are
     // flagged, except the caller given by userid.
     stmt1.executeUpdate("UPDATE UserReq"+
                         " SET Employee = 1"+ 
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

  // A caught error makes the status longer than "00000", for example "42X05" plus a message, so
  // any failure undoes all the deletes together.
  if (retVal.equalsIgnoreCase("00000"))
   con.commit();
  else
   con.rollback();      

  con.setAutoCommit(true);   

  stmtReturn = con.createStatement();
  // The status text goes inside quotes without doubling, which is why the catch blocks replace
  // quote characters first.
  rs[ 0 ] = stmtReturn.executeQuery("SELECT Perr FROM (VALUES"+ "('" + retVal + "')) AS x(Perr)");
  
  if (con != null)
   con.close (); // Close the connection
 }
}
}

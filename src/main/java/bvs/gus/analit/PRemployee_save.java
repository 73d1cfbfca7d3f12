/*
 * Adds a new Employee row or rewrites an existing one in a single transaction, then flags the
 * employee list as changed for every other user in UserReq. A new row gets its Empcode from the
 * SQ_EMPLOYEE sequence, read back through the same INSERT, and that code is returned to the caller
 * with the status text. Errors of any kind are recorded rather than thrown. The finally block
 * commits when the status stays "00000", otherwise rolls back, and exposes status and code as a
 * one-row result set in rs[0].
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRemployee_save
{
 // Doubles single quotes so a value can be embedded in an SQL string literal
 private static String quote(String value){
  return (value==null) ? null : value.replace("'", "''");
 }

/**
 * lAddRec equal to 1 inserts and ignores the incoming lfm_Empcode; any other value updates the row
 * with that code. Every string field is trimmed, so a null in any of them throws
 * NullPointerException, which is caught and causes a rollback. lfm_Used is an int and is written
 * through INTEGER().
 */
public static void employee_save (String lfm_Empcode, String lfm_Uslcode, String lfm_Employee_id, String lfm_Last_Name, String lfm_Title, String lfm_Address, String lfm_City, String lfm_Region, String lfm_Country, String lfm_Home_phone, String lfm_Group_id, String lfm_Password, String lfm_Notes, String lfm_Photo_file, String lfm_Level, String lfm_Firm, int lfm_Used, String lfm_Percode, String lfm_UserConn, String lfm_PswrConn, int lAddRec, String userid, ResultSet[] rs) throws SQLException, Exception {

 Connection con = DriverManager.getConnection("jdbc:default:connection");

 ResultSet rsID  = null;
  
 Statement stmt1 = null;

 Statement stmtReturn = null;

 String cSQLState="00000", cSQLMessage = "", cError = "";
 
 // lfm_Percode becomes SQL text. Null or blank gives the keyword NULL, so the column is stored as
 // NULL; other values become a trimmed quoted literal such as '15'.
 lfm_Percode=(lfm_Percode==null) ? "NULL"
                                 : ((lfm_Percode.trim().length()==0) ? "NULL" : "'"+quote(lfm_Percode.trim())+"'"); 


 try{
     con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
     con.setAutoCommit(false);

     if(lAddRec==1){
      stmt1 = con.createStatement();     

      // The key comes from NEXT VALUE FOR SQ_EMPLOYEE cast to CHAR(15), so the database assigns
      // it. Wrapping the INSERT in SELECT FROM NEW TABLE returns the generated Empcode without a
      // second query.
      rsID = stmt1.executeQuery("SELECT Empcode FROM NEW TABLE "+
                          		" (INSERT INTO Employee (Empcode, Uslcode, Employee_id, Last_Name, Title, Address, City, Region, Country, Home_phone, Group_id, Password, Notes, Photo_file, Level, Firm, Used, Percode, UserConn, PswrConn)"+
                          		                 " VALUES (CAST (NEXT VALUE FOR SQ_EMPLOYEE AS CHAR(15)), " +
	                             "'" + quote(lfm_Uslcode.trim()) + "', "+
	                             "'" + quote(lfm_Employee_id.trim()) + "', "+
   	                         "'" + quote(lfm_Last_Name.trim()) + "', "+
                             "'" + quote(lfm_Title.trim()) + "', "+
                             "'" + quote(lfm_Address.trim()) + "', "+
                             "'" + quote(lfm_City.trim()) + "', "+
                             "'" + quote(lfm_Region.trim()) + "', "+
                             "'" + quote(lfm_Country.trim()) + "', "+
                             "'" + quote(lfm_Home_phone.trim()) + "', "+
                             "'" + quote(lfm_Group_id.trim()) + "', "+
                             "'" + quote(lfm_Password.trim()) + "', "+
                             "'" + quote(lfm_Notes.trim()) + "', "+
                             "'" + quote(lfm_Photo_file.trim()) + "', "+
                             "'" + quote(lfm_Level.trim()) + "', "+
                             "'" + quote(lfm_Firm.trim()) + "', "+
                              "INTEGER(" + lfm_Used + "), "+
                             lfm_Percode.trim() + ", "+
                             "'" + quote(lfm_UserConn.trim()) + "', "+
	                         "'" + quote(lfm_PswrConn.trim()) + "')) ");
	  // Replaces lfm_Empcode so the result set carries the generated code. If the insert fails,
	  // the caller's original value is returned instead.
	  if(rsID.next())
          lfm_Empcode = rsID.getString("Empcode");
	  
      if(rsID != null)
       rsID.close();
      if(stmt1 != null)
       stmt1.close();
     }
     else{
      stmt1 = con.createStatement();     

      // Empcode is matched but is not in the SET list, so an existing employee's code cannot
      // change here. A code that matches no row updates nothing and still commits.
      stmt1.executeUpdate("UPDATE Employee"+
                          " SET (Uslcode, Employee_id, Last_Name, Title, Address, City, Region, Country, Home_phone, Group_id, Password, Notes, Photo_file, Level, Firm, Used, Percode, UserConn, PswrConn) ="+
                          " ("+
                          " '" + quote(lfm_Uslcode.trim()) + "', "+
                          " '" + quote(lfm_Employee_id.trim()) + "', "+
                          " '"+quote(lfm_Last_Name.trim())+"', " +                          
                          " '" + quote(lfm_Title.trim()) + "', "+
                          " '" + quote(lfm_Address.trim()) + "', "+
                          " '" + quote(lfm_City.trim()) + "', "+
                          " '" + quote(lfm_Region.trim()) + "', "+
                          " '" + quote(lfm_Country.trim()) + "', "+
                          " '" + quote(lfm_Home_phone.trim()) + "', "+
                          " '" + quote(lfm_Group_id.trim()) + "', "+
                          " '" + quote(lfm_Password.trim()) + "', "+
                          " '" + quote(lfm_Notes.trim()) + "', "+
                          " '" + quote(lfm_Photo_file.trim()) + "', "+
                          " '" + quote(lfm_Level.trim()) + "', "+
                          " '" + quote(lfm_Firm.trim()) + "', "+
                          " INTEGER(" + lfm_Used + "), "+
                          lfm_Percode.trim() + ", "+
                          " '" + quote(lfm_UserConn.trim()) + "', "+
                          " '" + quote(lfm_PswrConn.trim()) + "') "+ 
                          " WHERE Empcode = '"+quote(lfm_Empcode.trim())+"' ");
                          
      if(stmt1 != null)
       stmt1.close();
     }
     
     // Runs after both insert and update, so every save sets the Employee flag for all other
     // users.
     stmt1 = con.createStatement();     
   
     stmt1.executeUpdate("UPDATE UserReq"+
                         " SET Employee = 1"+ 
                         " WHERE Emp_id <> '"+ quote(userid.trim())+"' "); 
                         
     if(stmt1 != null)
      stmt1.close();       
 }
 catch(SQLException ex){
  if(ex != null){
     // Double quotes become ':' and single quotes become '-' so the text can be embedded as a
     // literal in the returned VALUES query.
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

  // Commit depends on an exact match. For example, state "23505" with a message yields "23505..."
  // and rolls back, and a non-SQL error appends text to "00000" and rolls back too.
  if (retVal.equalsIgnoreCase("00000"))
   con.commit();
  else
   con.rollback();      

  // Autocommit is switched back on after the transaction ends, so the status query below runs
  // outside it.
  con.setAutoCommit(true);   

  stmtReturn = con.createStatement();
  rs[ 0 ] = stmtReturn.executeQuery("SELECT Perr, code FROM (VALUES"+ "('" + retVal + "', '" + quote(lfm_Empcode) + "')) AS x(Perr, code)");
  
  if (con != null)
   con.close (); // Close the connection
 }
}
}

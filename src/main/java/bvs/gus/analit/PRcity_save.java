/*
 * Inserts or updates one City row in a single transaction on the server-side default connection,
 * then marks the city list as changed for every other user in UserReq. On update, a changed city
 * name is also copied into Kagents rows with the same Citcode, and Kagents is flagged for other
 * users. Any exception is caught and turned into a status text. The finally block commits only
 * when that text is still "00000", rolls back otherwise, and returns the status with the city code
 * as a one-row result set in rs[0].
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRcity_save
{
 // Doubles single quotes so a value can be embedded in an SQL string literal
 private static String quote(String value){
  return (value==null) ? null : value.replace("'", "''");
 }

/**
 * lAddRec equal to 1 selects insert; any other value updates the row whose Citcode equals
 * lfm_Citcode. cGorod_old holds the name before editing and is read only on the update path.
 */
public static void city_save (String lfm_Citcode, String lfm_Gorod, String lfm_Gor, String lfm_CodeGor, String lfm_Fedcode, String lfm_Level, String lfm_Firm, int lAddRec, String userid, String cGorod_old, ResultSet[] rs) throws SQLException, Exception {

 Connection con = DriverManager.getConnection("jdbc:default:connection");

 ResultSet rsID  = null;
 
 Statement stmt1 = null;
 Statement stmt2 = null;
 Statement stmt3 = null;
 Statement stmt4 = null;
 Statement stmt5 = null;

 Statement stmtReturn = null;

 String cSQLState="00000", cSQLMessage = "", cError = "";
 
 // Turns lfm_Fedcode into ready-made SQL text: null or blank becomes the bare keyword NULL, and
 // anything else is trimmed and quoted, so "  7 " becomes '7'. It is spliced in below without
 // further quoting.
 lfm_Fedcode=(lfm_Fedcode==null) ? "NULL"
                                 : ((lfm_Fedcode.trim().length()==0) ? "NULL" : "'"+quote(lfm_Fedcode.trim())+"'");

 try{
     con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
     con.setAutoCommit(false);

     if(lAddRec==1){
      stmt1 = con.createStatement();     

      // Selecting from NEW TABLE over the INSERT returns the stored Citcode in the same statement.
      // The caller's code is inserted untrimmed, and a null field is stored as the text null in
      // quotes, because Java concatenation prints null that way.
      rsID = stmt1.executeQuery("SELECT Citcode FROM NEW TABLE "+
                          		" (INSERT INTO City (Citcode, Gorod, Gor, CodeGor, Fedcode, Level, Firm)"+
                          		                 " VALUES ('"+
	                             quote(lfm_Citcode)+"'"+", "+							     
   	                         "'" + quote(lfm_Gorod) + "', "+
                             "'" + quote(lfm_Gor) + "', "+
                             "'" + quote(lfm_CodeGor) + "', "+
                              lfm_Fedcode + ", "+
                             "'" + quote(lfm_Level) + "', "+
	                         "'" + quote(lfm_Firm) + "')) ");
	  if(rsID.next())
          lfm_Citcode = rsID.getString("Citcode");
	  
      if(rsID != null)
       rsID.close();
      if(stmt1 != null)
       stmt1.close();
     }
     else{
      stmt2 = con.createStatement();     
     
      // Citcode is set to the same value the WHERE clause matches, so the key never changes here.
      stmt2.executeUpdate("UPDATE City"+
                          " SET (Citcode, Gorod, Gor, CodeGor, Fedcode, Level, Firm) ="+
                          " ("+
                          " '"+quote(lfm_Citcode)+"', " +
                          " '" + quote(lfm_Gorod) + "', "+
                          " '" + quote(lfm_Gor) + "', "+
                          " '" + quote(lfm_CodeGor) + "', "+
                            lfm_Fedcode + ", "+
                          " '" + quote(lfm_Level) + "', "+
                          " '" + quote(lfm_Firm) + "') "+ 
                          " WHERE Citcode = '"+quote(lfm_Citcode)+"' ");
                          
      if(stmt2 != null)
       stmt2.close();
                          
      // The comparison is trimmed, so "Abc " against "Abc" counts as unchanged. A null lfm_Gorod
      // or cGorod_old throws NullPointerException, which the generic catch records and which leads
      // to a rollback.
      if(!(lfm_Gorod.trim().equals(cGorod_old.trim()))){
       stmt3 = con.createStatement();     

       stmt3.executeUpdate("UPDATE Kagents"+
                           " SET Gorod = '"+quote(lfm_Gorod)+"'"+ 
                           " WHERE Citcode = '"+quote(lfm_Citcode)+"' ");
		  	  
	  if(stmt3 != null)
        stmt3.close();

       stmt4 = con.createStatement();     
  
       stmt4.executeUpdate("UPDATE UserReq"+
                           " SET Kagents = 1"+ 
                           " WHERE Emp_id <> '"+ quote(userid.trim())+"' "); 

	  if(stmt4 != null)
        stmt4.close();       
      }
     }
     
     stmt5 = con.createStatement();     
   
     // Runs on both the insert and update paths, and the <> test leaves the row for userid itself
     // unflagged.
     stmt5.executeUpdate("UPDATE UserReq"+
                         " SET City = 1"+ 
                         " WHERE Emp_id <> '"+ quote(userid.trim())+"' "); 
                         
     if(stmt5 != null)
      stmt5.close();       
 }
 catch(SQLException ex){
  if(ex != null){
     // Double and single quotes are swapped for ':' and '-' so the text can sit inside the quoted
     // VALUES literal built in the finally block.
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

  // Only an untouched state passes. A duplicate-key error with state 23505 gives "23505" plus its
  // message, and a non-SQL failure gives "00000" plus its text; both roll back.
  if (retVal.equalsIgnoreCase("00000"))
   con.commit();
  else
   con.rollback();      

  con.setAutoCommit(true);   

  stmtReturn = con.createStatement();
  rs[ 0 ] = stmtReturn.executeQuery("SELECT Perr, lfm_Citcode FROM (VALUES"+ "('" + retVal + "', '" +quote(lfm_Citcode)+"')) AS x(Perr, lfm_Citcode)");
  
  if (con != null)
   con.close (); // Close the connection
 }
}
}

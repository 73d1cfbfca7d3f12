/*
 * Sets Used to 0 on the Employee row whose Empcode equals userid and flags the employee list as
 * changed for all other users, in one transaction. Errors are captured as a status string that
 * decides commit or rollback and is returned in rs[0] as column Perr.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRendused
{
 // Doubles single quotes so a value can be embedded in an SQL string literal
 private static String quote(String value){
  return (value==null) ? null : value.replace("'", "''");
 }

/**
 * userid is both the employee being updated and the user excluded from the UserReq flag. A null
 * userid throws on trim and ends in a rollback.
 */
public static void endused (String userid, ResultSet[] rs) throws SQLException, Exception {

 Connection con = DriverManager.getConnection("jdbc:default:connection");
 
 Statement stmtReturn = con.createStatement();

 Statement stmt1 = con.createStatement();
 Statement stmt2 = con.createStatement();

 String cSQLState="00000", cSQLMessage = "", cError = "";
 
 try{
     con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);

     con.setAutoCommit(false);

     stmt1.executeUpdate("UPDATE Employee"+" SET Used = 0"+" WHERE Empcode = '"+quote(userid.trim())+"' ");

     if(stmt1 != null)
      stmt1.close();      

     stmt2.executeUpdate("UPDATE UserReq"+
                         " SET Employee = 1"+ 
                         " WHERE Emp_id <> '"+ quote(userid.trim())+"' "); 

     if(stmt2 != null)
      stmt2.close();  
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

     // Commits only when no exception was caught, because any catch adds text to "00000".
     if (retVal.equalsIgnoreCase("00000"))
      con.commit();
     else
      con.rollback();      

     con.setAutoCommit(true);   
     
     stmtReturn = con.createStatement();
     rs[ 0 ] = stmtReturn.executeQuery("SELECT Perr FROM (VALUES"+ "('" + retVal + "')) "+
                                       "AS x(Perr)");
     if (con != null)
      con.close (); // Close the connection
    }
}
}

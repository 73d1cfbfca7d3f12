/*
 * Deletes UsLevs rows whose ULcode equals the trimmed argument, inside a transaction that the
 * finally block commits only when no exception occurred. The status string ("00000" on success,
 * otherwise the error state and message) is returned as the single column Perr in rs[0].
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRuselevs_del
{

// Удаление записи из UsLevs ---//
public static void uselevs_del( String              cULcode_del,
                                ResultSet[]         rs
                         ) throws SQLException,
                                  Exception
{
    Connection          con = DriverManager.getConnection( "jdbc:default:connection" ) ;
    Statement           stmtReturn = null;
    PreparedStatement   stmt1 = null;    

    String              cSQLState   = "00000" ;            
    String              cSQLMessage = ""      ;
    String              cError      = ""      ;
 
    try
    {
	//Настройка транзакции---//
	con.setTransactionIsolation( Connection.TRANSACTION_REPEATABLE_READ ) ;
	con.setAutoCommit( false ) ;
	

        stmt1 = con.prepareStatement( "DELETE FROM UsLevs " +
                                      "WHERE ULcode = ?" ) ;
        // A code that matches no row deletes nothing and is still reported as success.
        stmt1.setString( 1, cULcode_del.trim() ) ;
        stmt1.executeUpdate() ;
        
        if ( stmt1 != null )    stmt1.close() ;
	
    }
    catch( SQLException ex )
    {
        if ( ex != null )
        {
            cSQLState   = String.valueOf(ex.getSQLState()).replace('"',':').replace('\'','-');
            cSQLMessage = String.valueOf(ex.getMessage()).replace('"',':').replace('\'','-');
        }
    }             
    catch(Exception ex)
    {
        if (ex != null )    cError = ex.toString().replace('"',':').replace('\'','-');
    }
    finally
    {
          // Any caught error makes this differ from "00000", which triggers the rollback; quotes
          // were already replaced so the text fits inside the result literal.
          String   retVal = cSQLState + cSQLMessage + cError ;
          if ( retVal.equalsIgnoreCase( "00000" ) ) {
               con.commit() ;
          } else
               con.rollback() ;
          
          con.setAutoCommit( true );   

          stmtReturn = con.createStatement() ;
          rs[0] = stmtReturn.executeQuery ( "SELECT Perr FROM (VALUES('" + retVal + "'" + ")) " + "AS x(Perr)"   )   ;

          if ( con != null   ) con.close() ;
	}    
}
}

/*
 * Sets the Enabled flag of the UsFirms link between a user code and a Kacode, creating the link if
 * it is missing. A lookup on Uscode and Kacode picks either an update of the found UFcode row or
 * an insert whose UFcode comes from sequence SQ_USFIRMS. Everything runs in one transaction that
 * the finally block commits or rolls back, and the status string is returned as Perr in rs[0].
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRusefirms_save
{
public static void usefirms_save(  String lfm_Kacode,
                                int    lfm_Enabled,
                 		String USCODE_SET_FORM ,
                                ResultSet[]      rs
			            )  throws
                                     		 SQLException,
        					 Exception 
{
  Connection 	    con            = DriverManager.getConnection( "jdbc:default:connection" ) ;
  ResultSet         rs1            = null      ;
  PreparedStatement stmt1          = null      ;
  PreparedStatement stmt2          = null      ;
  Statement         stmtReturn     = null      ;

  String            cSQLState   = "00000" ;
  String            cSQLMessage = ""      ;
  String            cError      = ""      ;

  try
  {
      //Настройка транзакции
      con.setTransactionIsolation( Connection.TRANSACTION_REPEATABLE_READ ) ;
      con.setAutoCommit( false ) ;

      // Both keys are trimmed before binding, so surrounding spaces in the arguments do not create
      // a second link.
      stmt1 = con.prepareStatement( "SELECT UFcode FROM UsFirms " +
                                     "WHERE Uscode = ? " +
                                       "AND Kacode = ?"   ) ;
      stmt1.setString( 1, USCODE_SET_FORM.trim() ) ;
      stmt1.setString( 2, lfm_Kacode.trim() ) ;

      rs1 = stmt1.executeQuery() ;

      // Only the first matching row is updated; the value of UFcode is read while rs1 is still
      // open.
      if ( rs1.next() )
      {
          // lfm_Enabled is written into the SQL text as an INTEGER literal instead of being bound.
          stmt2 = con.prepareStatement( "UPDATE UsFirms " +
                                  "SET Enabled  = INTEGER(" + lfm_Enabled       + ") " +
                               "WHERE UFcode = ?"
                               ) ;
          stmt2.setString( 1, rs1.getString( "UFcode" ).trim() ) ;
          stmt2.executeUpdate() ;

            if ( stmt2 != null )    stmt2.close() ;

      }
      else
      {

          // The new key is the next SQ_USFIRMS value cast to CHAR(15), the same width used for
          // keys elsewhere.
          stmt2 = con.prepareStatement( "INSERT INTO UsFirms " +
                                   "(UFcode, Uscode, Kacode, Enabled) " +
                               "VALUES (CAST (NEXT VALUE FOR SQ_USFIRMS AS CHAR(15)), " +
                                   "?, " +
                                   "?, " +
                                  "INTEGER(" + lfm_Enabled       + "))"                            ) ;
          stmt2.setString( 1, USCODE_SET_FORM.trim() ) ;
          stmt2.setString( 2, lfm_Kacode.trim() ) ;
          stmt2.executeUpdate() ;
            if ( stmt2 != null )    stmt2.close() ;


      }

          // rs1 and stmt1 are closed only after either branch, because the update branch reads
          // UFcode from rs1.
          if ( rs1 != null )    rs1.close() ;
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
           // The status is "00000" only when nothing was caught; that exact value commits and any
           // other value rolls back before being returned as Perr.
           String  retVal = cSQLState + cSQLMessage + cError ;
           if ( retVal.equalsIgnoreCase( "00000" ) ) {
                con.commit() ;
            } else
                con.rollback() ;
        
            con.setAutoCommit( true );   
            
            stmtReturn = con.createStatement() ; 

            rs[0] = stmtReturn.executeQuery (
                  "SELECT Perr FROM (VALUES('" + retVal + "')) " + 
                  "AS x(Perr)"
                  ) ;

        if ( con != null   ) con.close() ;
	}    
}                
}

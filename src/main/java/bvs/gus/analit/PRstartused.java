/*
 * Marks a user as used in the Employee table on first sign-in, in one transaction, and reports the
 * outcome as a one-row result set. The method counts Employee rows for the trimmed user id, reads
 * Used only when such a row exists, and writes both Employee.Used = 1 and the user's own
 * UserReq.Employee = 1 only when Used is not already 1. Errors are collected into strings, so the
 * finally block decides between commit and rollback and returns them in column Perr.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRstartused
{
	// отметка пользователя как использованного
public static void startused( String userid, ResultSet[] rs ) throws SQLException,
                                                                     Exception

{
	Connection 	    con            = DriverManager.getConnection( "jdbc:default:connection" ) ;
	Statement 		stmtReturn     = null                ;
	PreparedStatement 	stmt1          = null                ;
	PreparedStatement 	stmt2          = null                ;
	PreparedStatement 	stmt3          = null                ;
	PreparedStatement 	stmt4          = null                ;
	ResultSet		rs1            = null                ;
	String 	    	cSQLState      = "00000"             ;
	String 	    	cSQLMessage    = ""                  ;
	String 	    	cError         = ""                  ;
        int                     nRecs          = 0                   ;
        // nUsed starts at 2, not 1, so that if the Used query returned no row the value would
        // still differ from 1 and the update would run.
        int                     nUsed          = 2                   ;

	try
	{
		// Настройка транзакции
	    con.setTransactionIsolation( Connection.TRANSACTION_REPEATABLE_READ ) ;
	    con.setAutoCommit( false ) ;
//--- Проверка существования пользователя
//--- в локальной таблице пользователей ---//
                stmt1 = con.prepareStatement( "SELECT INTEGER(COUNT(Empcode)) "                  +
                                               "FROM Employee " +
                                              "WHERE Empcode = ? "    ) ;
                // The count decides whether the user exists locally; the while loop simply keeps
                // the single aggregate value.
                stmt1.setString( 1, userid.trim() ) ;
                rs1 = stmt1.executeQuery() ;
                while ( rs1.next() )   nRecs = rs1.getInt(1) ;
                
                if ( rs1 != null )    rs1.close() ;
                if ( stmt1 != null ) stmt1.close() ;

                // An unknown user changes nothing, and the procedure still returns "00000" as a
                // success.
                if ( nRecs > 0 )
                {
	                stmt2 = con.prepareStatement( "SELECT INTEGER(Used) "            +
                                                       "FROM Employee " +
                                                      "WHERE Empcode = ? " ) ;
                        stmt2.setString( 1, userid.trim() ) ;
                        rs1 = stmt2.executeQuery() ;
                        while ( rs1.next() )   nUsed = rs1.getInt(1) ;
                        
                        if ( rs1 != null )    rs1.close() ;
                        if ( stmt2 != null ) stmt2.close() ;
                        
                        if ( nUsed != 1 )
                        {
	                        stmt3 = con.prepareStatement( "UPDATE Employee "       +
	                                                "SET Used = 1 "    +
        	                                  "WHERE Empcode = ? " ) ;
	                        stmt3.setString( 1, userid.trim() ) ;
	                        stmt3.executeUpdate() ;
	                        if ( stmt3 != null ) stmt3.close() ;
                        
	                        // Unlike the ScladSet save, only the caller's own UserReq row is
	                        // flagged here.
	                        stmt4 = con.prepareStatement( "UPDATE UserReq "     +
	                                                "SET Employee = 1 " +
        	                                  "WHERE Emp_id = ? " ) ;
	                        stmt4.setString( 1, userid.trim() ) ;
	                        stmt4.executeUpdate() ;

                                if ( stmt4 != null ) stmt4.close() ;
                        }

                }

    }
    catch( SQLException ex )
    {
				if ( ex != null ) {
		        cSQLState   = String.valueOf(ex.getSQLState()).replace('"',':').replace('\'','-');
    	    cSQLMessage = String.valueOf(ex.getMessage()).replace('"',':').replace('\'','-');
	    	}
    }
    catch( Exception ex )
    {
		    if ( ex != null )   cError = ex.toString().replace('"',':').replace('\'','-') ;
    }
		finally
		{
		    // "00000" appears only when no exception was caught; any error text makes the string
		    // differ, which causes the rollback, and the same string is returned as Perr.
		    String  retVal = cSQLState + cSQLMessage + cError ;
		
                    if ( retVal.equalsIgnoreCase( "00000" ) )
                        con.commit() ;
                    else
                        con.rollback() ;

                    con.setAutoCommit( true ) ;
                    
                    stmtReturn = con.createStatement() ;
                        rs[0] = stmtReturn.executeQuery (
                            "SELECT Perr FROM " +
                            "(VALUES(" +
                            "'" + retVal + "'" + ")) " +
                            "AS x(Perr)"
                            )   ;

                    if ( con != null   ) con.close() ;

        }
}
}

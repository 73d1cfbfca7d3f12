/*
 * Creates or updates one User_lev row and returns its Uslcode. When lAddRec equals 1, it inserts
 * the row with a new code from sequence SQ_USER_LEV and reads that code back; any other value
 * updates the row whose Uslcode was passed in. Either way, the User_lev flag is then set in every
 * other user's UserReq row. The transaction is committed or rolled back depending on whether an
 * exception was caught. rs[0] receives one row with columns Perr, which is "00000" on success, and
 * code.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRuser_lev_save
{
    public static void user_lev_save(String lfm_Group_id,    String lfm_Description,
								  String lfm_Startup_ac,  String lfm_Level,
								  String lfm_Firm,        String lfm_Uslcode,
				                  int lAddRec,String userid,ResultSet[] rs) throws SQLException, Exception 
   {
    Connection con = DriverManager.getConnection("jdbc:default:connection");
	ResultSet   rsID = null;
	Statement	stmt1 = null;
	Statement stmtReturn = null;
	String    cSQLState = "00000", cSQLMessage = "", cError = ""; 

  // Пытаемся записать/добавить запись
	try
	{
      con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
      con.setAutoCommit(false);

     if(lAddRec == 1)	// режим добавления      
      {
        stmt1 = con.createStatement();
        // Selecting from NEW TABLE over the INSERT returns the inserted row in the same statement,
        // so the generated Uslcode is known without a second query.
        rsID  = stmt1.executeQuery("SELECT Uslcode FROM NEW TABLE (INSERT INTO User_lev (Group_id, Description, Startup_ac, Level, Firm, Uslcode) VALUES ('"
							+lfm_Group_id.trim().replace("'", "''")+"', '"+
							lfm_Description.trim().replace("'", "''")+"', "+
							"'"+lfm_Startup_ac.trim().replace("'", "''")+"', '"+
							lfm_Level.trim().replace("'", "''")+"', "+
							"'"+lfm_Firm.trim().replace("'", "''")+"', "+
							"CAST (NEXT VALUE FOR SQ_USER_LEV AS CHAR(15)))) ");
        // If no row comes back, lfm_Uslcode keeps whatever value the caller passed.
        if(rsID.next()) lfm_Uslcode = rsID.getString("Uslcode");
     
       if(rsID != null) { rsID.close();		   rsID = null;}
       if(stmt1 != null){ stmt1.close();        stmt1 = null;}
      }
     else
     {
        stmt1 = con.createStatement();
      	// All five columns are overwritten at once. If no row has this Uslcode, nothing changes
      	// and no exception is raised, so success is still reported.
      	stmt1.executeUpdate ("UPDATE User_lev SET (Group_id, Description, Startup_ac, Level, Firm) = "+
                             "('"+lfm_Group_id.trim().replace("'", "''")+"', "+
 							 "'"+lfm_Description.trim().replace("'", "''")+"', "+
							 "'"+lfm_Startup_ac.trim().replace("'", "''")+"', "+
							 "'"+lfm_Level.trim().replace("'", "''")+"', "+
							 "'"+lfm_Firm.trim().replace("'", "''")+"') "+
					"WHERE Uslcode = '"+lfm_Uslcode.trim().replace("'", "''")+"' ");
	   if(stmt1 != null) { stmt1.close();        stmt1 = null;}    
     }

// Проставим для всех пользователей метки объновления 
	stmt1 = con.createStatement();
	// Only the User_lev flag is set here, unlike group deletion, which also sets Employee.
	stmt1.executeUpdate ( "UPDATE UserReq SET User_lev = 1 WHERE Emp_id <> '"+userid.trim().replace("'", "''")+"' ");
	if(stmt1 != null) { stmt1.close();        stmt1 = null;}    
  }
  
	catch (SQLException ex) {
        if(ex != null)
		{
			cSQLState   = String.valueOf(ex.getSQLState()).replace('"',':').replace('\'','-');
	 		cSQLMessage = String.valueOf(ex.getMessage()).replace('"',':').replace('\'','-');
	 	}
	}

	catch (Exception e)
	{
		 if(e != null) cError = e.toString().replace('"',':').replace('\'','-');
	}
	finally {   
 // Завершение транзакции
       String retVal = cSQLState+cSQLMessage+cError;
	   // If the flag update fails after an insert, the insert is rolled back, but lfm_Uslcode
	   // already holds the generated code, so that code is returned alongside the error text.
	   if(retVal.equalsIgnoreCase("00000"))con.commit(); else con.rollback();
       con.setAutoCommit(true);
	 // Кладем параметры возврата
       stmtReturn = con.createStatement();
       // code is the new sequence value after an insert or the caller's Uslcode after an update.
       // String.valueOf turns a null into the word null, and its quotes are doubled to keep the
       // literal intact.
       rs[0] = stmtReturn.executeQuery("SELECT Perr, code FROM (VALUES('"+retVal+"', '"+String.valueOf(lfm_Uslcode).replace("'", "''")+"')) AS x(Perr, code)");
	 // Закрываем соединение
       if (con != null) { con.close(); con = null;}
	}
   }
};

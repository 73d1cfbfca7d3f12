/*
 * Saves one UsLevs row for a given Uscode, Level and Firm inside a single transaction. It looks
 * the row up and, when it is absent, inserts it with a sequence-generated ULcode; otherwise it
 * overwrites only its RW value. Any failure is caught and turned into text, and that text decides
 * between commit and rollback. The outcome goes back to the caller as a one-row result set in
 * rs[0] with column Perr, which holds "00000" on success or the SQL state and message otherwise.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRuselevs_save
{
    public static void uselevs_save(String lfm_Uscode, String lfm_Level,String lfm_Firm,int lfm_RW,
                           ResultSet[] rs) throws SQLException, Exception 
   {
      // jdbc:default:connection is the JDBC convention for the connection of the SQL session that
      // called this routine.
      Connection con = DriverManager.getConnection("jdbc:default:connection");
      ResultSet rs1 = null;
      Statement	stmt1 = null,stmt2 = null;
      Statement stmtReturn = null;
      String    cSQLState = "00000", cSQLMessage = "", cError = ""; 

// Исключаем нулл-ы в полях
      lfm_Uscode = (lfm_Uscode == null ? "NULL" : 
                                      (lfm_Uscode.trim().length() == 0 ? "NULL" : "'" + lfm_Uscode.trim().replace("'", "''") + "'"));

  // Пытаемся записать/добавить запись
	try
	{
      con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
    
  // Начинаем транзакцию
      con.setAutoCommit(false);

  // Проверяем есть ли запись 
      stmt1 = con.createStatement();
      // Uscode already holds either the bare word NULL or a quoted literal, so a blank or null
      // code is matched with IS NULL, and a code such as ab'c is compared as = 'ab''c'.
      rs1   = stmt1.executeQuery("SELECT ULcode FROM UsLevs WHERE Uscode " + (lfm_Uscode.equalsIgnoreCase("NULL") ? "IS NULL" : ("= " + lfm_Uscode)) + " AND Level = '" + lfm_Level.trim().replace("'", "''") + "' " +
                     "AND Firm = '" + lfm_Firm.trim().replace("'", "''") + "'");
     // Only the first matching row is used; if several rows share the key, only that one gets its
     // RW changed.
     if(!rs1.next())   // Записи нет - добавляем запись
        {
            stmt2 = con.createStatement();

            // ULcode comes from sequence SQ_USLEVS cast to CHAR(15); a blank Uscode is stored as
            // SQL NULL because the variable carries the unquoted keyword.
            stmt2.executeUpdate("INSERT INTO UsLevs (ULcode, Uscode, Level, Firm, RW) VALUES" +
                                  " (CAST (NEXT VALUE FOR SQ_USLEVS AS CHAR(15)), "+ 
                                              lfm_Uscode.trim()+", '"+
                                              lfm_Level.trim().replace("'", "''")+"', "+
                                              "'"+lfm_Firm.trim().replace("'", "''")+"', "+
                                              "INTEGER("+lfm_RW+"))");
            if(stmt2 != null) stmt2.close();
        }
     else              // Запись есть - обновляем RW
        {
            PreparedStatement stmt3 = con.prepareStatement("UPDATE UsLevs SET RW = ? WHERE ULcode = ?");
            stmt3.setInt(1, lfm_RW);
            // The lookup row must still be current here, which is why rs1 is closed only after
            // this branch.
            stmt3.setString(2, rs1.getString("ULcode"));
            stmt3.executeUpdate();
            stmt3.close();
        }
    // Очистка ресурсосов
        if(rs1 != null)		       { rs1.close();		   rs1 = null;}    
	    if(stmt1 != null)          { stmt1.close();        stmt1 = null;}
	}
  
	catch (SQLException ex) {
        if(ex != null)
		{
			// Double quotes become colons and single quotes become dashes, so the text can sit
			// inside the string literal of the return query; a null state becomes the word null.
			cSQLState   = String.valueOf(ex.getSQLState()).replace('"',':').replace('\'','-');
	 		cSQLMessage = String.valueOf(ex.getMessage()).replace('"',':').replace('\'','-');
	 	}
	}

	catch (Exception e)
	{
		 if(e != null) cError = e.toString().replace('"',':').replace('\'','-');
	}
	finally {   
       // Success is detected only when no exception filled in anything: the state stays "00000"
       // and the message and error stay empty. Any caught error adds text, so the comparison fails
       // and the work is rolled back.
       String retVal = cSQLState+cSQLMessage+cError;
  // Завершение транзакции
     	   if(retVal.equalsIgnoreCase("00000")) con.commit(); else con.rollback();
           con.setAutoCommit(true);
   	// Кладем параметры возврата
          	  stmtReturn = con.createStatement();
              // VALUES builds a one-row, one-column table, so the status string can be returned as
              // a result set through rs[0].
              rs[0] = stmtReturn.executeQuery("SELECT Perr FROM (VALUES('" + retVal + "')) AS x(Perr)");
   	// Закрываем соединение
              if (con != null) { con.close(); con = null;}
          }  
}
 

};

/*
 * Deletes a user group, identified by Uslcode, together with its member employees and every
 * per-user setting of both the group and those members, all in one transaction. The member Empcode
 * list is read first into a scrollable result set. Then the group and Employee rows are removed,
 * and the list is rewound and replayed for each settings table: UserReq, UsFirms, UsForms with
 * their UsGrids, UsMenu, UsReport and UsLevs. Group-level settings use the group code as Uscode.
 * Finally, every other user's UserReq row is flagged, and the status is returned in rs[0] as
 * column Perr, with "00000" meaning success.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRuser_lev_del
{
    /**
     * userid names the caller, whose own UserReq row is left unflagged at the end.
     */
    public static void user_lev_del(String cUslcode_del,String userid,
                           ResultSet[] rs) throws SQLException, Exception 
   {
    Connection con = DriverManager.getConnection("jdbc:default:connection");
    Statement   stmtReturn = null,stmt1=null,stmt2 = null,stmt3 = null; 
    ResultSet   rs1 = null,rs2 = null;
	String cSQLState = "00000", cSQLMessage = "", cError = "";



 // Пытаемся удалить данные
 	try
	{
      con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);

 // Начинаем транзакцию
     con.setAutoCommit(false);
// Формируем список всех пользователей в группе
    stmt1 = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);  
    // The member list must be captured before the Employee rows are deleted below, because
    // afterwards the group's members could no longer be found. The scroll-insensitive type lets
    // the list be rewound with beforeFirst for each later table.
    rs1 = stmt1.executeQuery("SELECT Empcode FROM Employee WHERE Uslcode = '"+cUslcode_del.trim().replace("'", "''")+"'");
// Удаляем из User_lev
    stmt2 = con.createStatement();     
    stmt2.executeUpdate("DELETE FROM User_lev WHERE Uslcode = '"+cUslcode_del.trim().replace("'", "''")+"'");
    if(stmt2 != null) stmt2.close(); 
// Удаляем из Employee
    stmt2 = con.createStatement();     
    // The Employee rows disappear here, but their Empcode values stay readable through rs1.
    stmt2.executeUpdate("DELETE FROM Employee WHERE Uslcode = '"+cUslcode_del.trim().replace("'", "''")+"'");
    if(stmt2 != null) stmt2.close();
// Удаляем запросы пользователей
    while(rs1.next())
     {
      stmt2 = con.createStatement();     
      // UserReq is keyed by employee only, so it is cleared per member and has no group-level
      // delete.
      stmt2.executeUpdate("DELETE FROM UserReq WHERE Emp_id = '"+rs1.getString("Empcode").trim()+"'");
      if(stmt2 != null) stmt2.close();
     } 
// Удаляем разрешенные фирмы группы пользователей
    stmt2 = con.createStatement();
    // Settings tables use the Uscode column both for the group code and for a member's Empcode, so
    // each table is cleared twice: once for the group and once per member.
    stmt2.executeUpdate("DELETE FROM UsFirms WHERE Uscode = '"+cUslcode_del.trim().replace("'", "''")+"'");
    if(stmt2 != null) stmt2.close();
    // The previous loop read the member list to its end; without this rewind, the next loop would
    // see no rows.
    rs1.beforeFirst();
    while(rs1.next())
     {
      stmt2 = con.createStatement();
      stmt2.executeUpdate("DELETE FROM UsFirms WHERE Uscode = '"+rs1.getString("Empcode").trim()+"'");
      if(stmt2 != null) stmt2.close();
     }   
// Удаляем из UsGrids for UsForms
      stmt2 = con.createStatement();
      // UsGrids rows are reached through the Usfcode of UsForms, so they are deleted first while
      // the form codes can still be read. Removing UsForms first would leave those grids
      // unreachable.
      rs2 = stmt2.executeQuery("SELECT Usfcode FROM UsForms WHERE Uscode = '"+cUslcode_del.trim().replace("'", "''")+"'");
      while(rs2.next())
          {
            // A separate statement runs the delete, so rs2, which is still being iterated, stays
            // open.
            stmt3 = con.createStatement();     
            stmt3.executeUpdate("DELETE FROM UsGrids WHERE Usfcode = '"+rs2.getString("Usfcode").trim()+"'");
            if(stmt3 != null) stmt3.close();
          }     
      if(rs2 != null) rs2.close();
      if(stmt2 != null) stmt2.close();

// Удаляем из UsForms
    stmt2 = con.createStatement();
    stmt2.executeUpdate("DELETE FROM UsForms WHERE Uscode = '"+cUslcode_del.trim().replace("'", "''")+"'");
    if(stmt2 != null) stmt2.close();
    rs1.beforeFirst();
    while(rs1.next())
     {
// Удаляем из UsGrids for UsForms
      stmt2 = con.createStatement();
      // The same grid-before-form order is repeated for each member's own forms.
      rs2 = stmt2.executeQuery("SELECT Usfcode FROM UsForms WHERE Uscode = '"+rs1.getString("Empcode").trim()+"'");
      while(rs2.next())
          {
            stmt3 = con.createStatement();     
            stmt3.executeUpdate("DELETE FROM UsGrids WHERE Usfcode = '"+rs2.getString("Usfcode").trim()+"'");
            if(stmt3 != null) stmt3.close();
          }     
      if(rs2 != null) rs2.close();
      if(stmt2 != null) stmt2.close();
// Удаляем из UsForms
      stmt2 = con.createStatement();
      stmt2.executeUpdate("DELETE FROM UsForms WHERE Uscode = '"+rs1.getString("Empcode").trim()+"'");
      if(stmt2 != null) stmt2.close();
    }
// Удаляем права на опции меню
    stmt2 = con.createStatement();
    stmt2.executeUpdate("DELETE FROM UsMenu WHERE Uscode = '"+cUslcode_del.trim().replace("'", "''")+"'");
    if(stmt2 != null) stmt2.close();
    // If the group has no members, this loop and the similar ones do nothing, and only the
    // group-level deletes take effect.
    rs1.beforeFirst();
    while(rs1.next())
     {
      stmt2 = con.createStatement();
      stmt2.executeUpdate("DELETE FROM UsMenu WHERE Uscode = '"+rs1.getString("Empcode").trim()+"'");
      if(stmt2 != null) stmt2.close();
     }
// Удаляем права на отчеты
    stmt2 = con.createStatement();
    stmt2.executeUpdate("DELETE FROM UsReport WHERE Uscode = '"+cUslcode_del.trim().replace("'", "''")+"'");
    if(stmt2 != null) stmt2.close();
    rs1.beforeFirst();
    while(rs1.next())
     {
      stmt2 = con.createStatement();
      stmt2.executeUpdate("DELETE FROM UsReport WHERE Uscode = '"+rs1.getString("Empcode").trim()+"'");
      if(stmt2 != null) stmt2.close();
     }
// Удаляем права на разрешенные уровни структуры
    stmt2 = con.createStatement();
    stmt2.executeUpdate("DELETE FROM UsLevs WHERE Uscode = '"+cUslcode_del.trim().replace("'", "''")+"'");
    if(stmt2 != null) stmt2.close();
    rs1.beforeFirst();
    while(rs1.next())
     {
      stmt2 = con.createStatement();
      stmt2.executeUpdate("DELETE FROM UsLevs WHERE Uscode = '"+rs1.getString("Empcode").trim()+"'");
      if(stmt2 != null) stmt2.close();
     }

 // Очистка ресурсосов
    if(rs1 != null)		{rs1.close(); rs1 = null;}
	// The member list and its statement are released here because nothing after this point reads
	// them.
	if(stmt1 != null)	{stmt1.close(); stmt1 = null;}
// Проставим для всех пользователей метки объновления
	stmt1 = con.createStatement();
	// Both the User_lev and Employee flags are set to 1 in every UserReq row except the caller's,
	// so the other users' rows record that group and employee data changed.
	stmt1.executeUpdate ( "UPDATE UserReq SET (User_lev, Employee) = (1,1) WHERE Emp_id <> '"+userid.trim().replace("'", "''")+"' ");
	if(stmt1 != null) { stmt1.close();        stmt1 = null;}    
	}

	catch (SQLException ex) {
        if(ex != null){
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
	   // Commit happens only when no exception set any text; an error in any delete rolls back
	   // every delete made before it.
	   if(retVal.equalsIgnoreCase("00000"))con.commit(); else con.rollback();
       con.setAutoCommit(true);
	 // Кладем параметры возврата
       stmtReturn = con.createStatement();
       rs[0] = stmtReturn.executeQuery("SELECT Perr FROM (VALUES('"+retVal+"')) AS x(Perr)");
	 // Закрываем соединение
       if (con != null) { con.close(); con = null;}
	}
   }
};

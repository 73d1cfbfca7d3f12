package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 *  Класс удаления счета.
 *  <p/>
 *  Процедура получает входные параметры и возвращает результат через rs[0].
 *
 *  @param cScode_del - Код счета, счет по коду которого выполняется удаления.
 *  @param cKacode - Внутренний код контрагента счета, удаляемого счета по коду cScode_del, для которого
 *				     выполнится также очистка поля счета по умолчанию.
 *  @param userid - Код пользователя, редактирующего запись контрагента.
 *  @param rs - rs[0] получает результат:
 *
 *  Perr - код ошибки.
 *  @exception SQLException
 *  @exception Exception
 */

public class PRkaschets_del {

		/**
		 * Deletes the account, clears it as the contragent's default and flags other users, all in
		 * one transaction that commits only when no error text was collected.
		 */
		public static void kaschets_del(String cScode_del, String cKacode, String userid, ResultSet[] rs)
							 	 throws SQLException, Exception {

			Connection con = DriverManager.getConnection("jdbc:default:connection");

			Statement
				      stmtReturn = null,
						stmt1 = null;

			String cSQLState = "00000", cSQLMessage = "", cError = "";

			try {
				con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
				con.setAutoCommit(false);

				stmt1 = con.createStatement();
				// All KaSchets rows with this code are removed.
				stmt1.executeUpdate("DELETE FROM KaSchets"+
				        	 " WHERE Scode = '"+sqlStr(cScode_del.trim())+"'");
				if (stmt1 != null) { stmt1.close(); }

				stmt1 = con.createStatement();
      			// Only the given contragent is touched, and only while its default still equals
      			// the deleted code.
      			stmt1.executeUpdate("UPDATE Kagents SET"+
							    " Scode  = NULL"+
								" WHERE Kacode = '"+sqlStr(cKacode.trim())+"' "+
							    " AND Scode = '"+sqlStr(cScode_del.trim())+"'");
				if (stmt1 != null) { stmt1.close(); }

				stmt1 = con.createStatement();
      			// The flags are set for every user except the one deleting.
      			stmt1.executeUpdate("UPDATE UserReq SET"+
							    " (KaSchets, Kagents) ="+
							    " (1,1)"+
							    " WHERE Emp_id <> '"+sqlStr(userid.trim())+"' ");
				if (stmt1 != null) { stmt1.close(); }

        }
	  	catch (SQLException ex) {
        	  if (ex != null) {
        	    cSQLState   = String.valueOf(ex.getSQLState()).replace('"',':').replace('\'','-');
        	    cSQLMessage = String.valueOf(ex.getMessage()).replace('"',':').replace('\'','-');
        	  }
        	  return;
      }
   		catch (Exception ex) {
        	  if (ex != null) {
        	    cError = ex.toString().replace('"',':').replace('\'','-');
        	  }
        	  return;
      }
   		finally {
    				// Success leaves exactly 00000, which is then returned as Perr. Otherwise Perr
    				// holds the SQL state and message, and the transaction rolls back.
    				String retVal = cSQLState + cSQLMessage + cError;
        		if (retVal.equalsIgnoreCase("00000")) {
        			con.commit();
        		} else {
        			con.rollback();
        		}
        		con.setAutoCommit(true);
        		stmtReturn = con.createStatement();

  	  			rs[0] = stmtReturn.executeQuery("SELECT Perr FROM (VALUES('"+
											  				 retVal+"'))"+
											  				 " AS x(Perr)");
        		if (con  != null) { con.close(); }
        }
	}

		/** Экранирование одинарных кавычек для строкового литерала SQL. */
		private static String sqlStr(String s) {
			return (s == null) ? null : s.replace("'", "''");
		}
}

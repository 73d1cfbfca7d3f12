/*
 * Creates or updates one db2admin.PrList row from its parameters in one transaction and returns a
 * one-row result set with the status and the row's Prl_id. lAddRec equal to 1 inserts a row whose
 * Prl_id comes from DB2ADMIN.SQ_PRLIST and reads that id back. Any other value rewrites every
 * listed column of the row matching lfm_Prl_id. String arguments are trimmed and passed through
 * sqlText, integers are spliced as numeric literals, and lfm_Prl_Kurs is converted by DEC; finally
 * commits only when no exception was caught and otherwise rolls back.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRprList_save {
	/**
	 * lfm_Prl_id is the key for an edit and is replaced by the generated id on insert. Integer
	 * arguments are written unquoted, so nStrTop 3 becomes NStrTop = 3 in the update.
	 */
	public static void prList_save(int lfm_Prl_id,String lfm_Prl_Name,String lfm_Prl_Prim,String lfm_Prl_Dir,String lfm_Prl_Kurs,String fileType,String razd,
            int nStrTop,int lastRazd,int l_Proizv,int col_Proizv,int l_Post,int col_Post,int l_Art,int col_Art,int l_Name,int col_Name,int l_Cena,int col_Cena,
            int l_Kol,int col_Kol,int l_Srok,int col_Srok,int lAddRec,String userid,ResultSet[] rs) throws SQLException,Exception{

		Connection con = DriverManager.getConnection( "jdbc:default:connection" );
        
		Statement stmt1 = null, stmtReturn = null;

		String cSQLState = "00000";
		String cSQLMessage = "";
		String cError = "";


		try{ 

			con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
			// With auto-commit off, the commit or rollback in finally decides whether the insert
			// or update is kept.
			con.setAutoCommit(false);
       					
			if (lAddRec == 1)
			{
				// Добавление нового прайс-листа
			            
			    stmt1 = con.createStatement();
     		       
                // The NEW TABLE wrapper returns the Prl_id assigned by the sequence in the same
                // statement. DEC with 12 and 3 turns the Kurs text into a decimal of 12 digits
                // with 3 after the point, so 75.5 becomes 75.500, and text that is not a number
                // raises an SQLException and rolls back. Trimming a null string argument throws
                // NullPointerException before any query runs.
                ResultSet rsID = stmt1.executeQuery("SELECT Prl_id FROM NEW TABLE(INSERT INTO db2admin.PrList "+ 
                                                                                     "(Prl_id, Prl_Name, Prl_Prim, Prl_Dir, Prl_Kurs, "+
                                                                                     "FileType, Razd, NStrTop, LastRazd, L_Proizv, Col_Proizv, L_Post, Col_Post, L_Art, Col_Art, L_Name, Col_Name, L_Cena, Col_Cena, L_Kol, Col_Kol, L_Srok, Col_Srok) "+
                                                                                     "VALUES (NEXT VALUE FOR DB2ADMIN.SQ_PRLIST, "+		             
                                                                                     "'"+sqlText(lfm_Prl_Name.trim())+"', "+
                                                                                     "'"+sqlText(lfm_Prl_Prim.trim())+"', "+
                                                                                     "'"+sqlText(lfm_Prl_Dir.trim())+"', "+
                                                                                     "DEC('"+sqlText(lfm_Prl_Kurs.trim())+"',12,3), "+
                                                                                     "'"+sqlText(fileType.trim())+"', "+
                                                                                     "'"+sqlText(razd.trim())+"', "+
                                                                                     nStrTop+", "+
                                                                                     lastRazd+", "+
                                                                                     l_Proizv+", "+
                                                                                     col_Proizv+", "+
                                                                                     l_Post+", "+
                                                                                     col_Post+", "+
                                                                                     l_Art+", "+
                                                                                     col_Art+", "+
                                                                                     l_Name+", "+
                                                                                     col_Name+", "+
                                                                                     l_Cena+", "+
                                                                                     col_Cena+", "+
                                                                                     l_Kol+", "+
                                                                                     col_Kol+", "+
                                                                                     l_Srok+", "+
                                                                                     col_Srok+")) ");

				// With no returned row, lfm_Prl_id keeps the caller's value, which then goes back
				// in the result.
				if (rsID.next())
	            {
	             lfm_Prl_id = rsID.getInt("Prl_id");
	            }
			    
			    // Closing stmt1 also closes rsID, since JDBC closes a statement's current result
			    // set with it.
			    if (stmt1 != null)
			      stmt1.close();
			}
			else
			{
				// Редактирование прайс-листа
			            
			    stmt1 = con.createStatement();
		        // The row is picked by lfm_Prl_id; if none matches, nothing changes, no exception
		        // is raised, and the result still reports 00000 with that id.
		        stmt1.executeUpdate("UPDATE db2admin.PrList SET Prl_Name = "+ 
                                                                 "'"+sqlText(lfm_Prl_Name.trim())+"', "+
                                                                 "Prl_Prim = '"+sqlText(lfm_Prl_Prim.trim())+"', "+
                                                                 "Prl_Dir = '"+sqlText(lfm_Prl_Dir.trim())+"', "+
                                                                 "Prl_Kurs = DEC('"+sqlText(lfm_Prl_Kurs.trim())+"',12,3), "+
                                                                 "FileType = '"+sqlText(fileType.trim())+"', "+
                                                                 "Razd = '"+sqlText(razd.trim())+"', "+
                                                                 "NStrTop = "+nStrTop+", "+
                                                                 "LastRazd = "+lastRazd+", "+
                                                                 "L_Proizv = "+l_Proizv+", "+
                                                                 "Col_Proizv = "+col_Proizv+", "+
                                                                 "L_Post = "+l_Post+", "+
                                                                 "Col_Post = "+col_Post+", "+
                                                                 "L_Art = "+l_Art+", "+
                                                                 "Col_Art = "+col_Art+", "+
                                                                 "L_Name = "+l_Name+", "+
                                                                 "Col_Name = "+col_Name+", "+
                                                                 "L_Cena = "+l_Cena+", "+
                                                                 "Col_Cena = "+col_Cena+", "+
                                                                 "L_Kol = "+l_Kol+", "+
                                                                 "Col_Kol = "+col_Kol+", "+
                                                                 "L_Srok = "+l_Srok+", "+
                                                                 "Col_Srok = "+col_Srok+" "+
                                               "WHERE Prl_id = "+lfm_Prl_id);
			 
			    if (stmt1 != null)
			      stmt1.close();
			}		

		}
		
		catch( SQLException ex ){ 
			if(ex != null) {
				// Quotes and apostrophes are swapped for colons and hyphens so the text fits
				// inside the quoted literal of the result query.
				cSQLState = String.valueOf(ex.getSQLState()).replace('"',':').replace('\'','-');
			    cSQLMessage = String.valueOf(ex.getMessage()).replace('"',':').replace('\'','-');
			}
			// Returning here still runs finally, which rolls back and reports the error.
			return;
		}
                      
		catch(Exception ex){
			if(ex != null)
				cError = ex.toString().replace('"',':').replace('\'','-');
		   return;
		} 
		finally { 
		 
			// retVal stays 00000 only when both catches were skipped; for example, a non-numeric
			// Kurs yields its SQLSTATE followed by the message, which forces rollback.
			String retVal = cSQLState + cSQLMessage + cError;
		 
			if(retVal.equalsIgnoreCase("00000")) {
		     con.commit();
			}
			else {
				con.rollback();
			}
			
		 
		 
			con.setAutoCommit(true);
			
			// Возвращаем ошибку и код прайс-листа
			
		    stmtReturn = con.createStatement();
			// The columns are Perr, the status text, and code, the Prl_id: the new id after a
			// successful insert, otherwise the value passed in, so a failed insert returns the
			// caller's id beside the error.
			rs[0] = stmtReturn.executeQuery("SELECT Perr, code FROM (VALUES('"+retVal+"', "+lfm_Prl_id+")) "+ 
                                            "AS x(Perr, code)" ); 

			
			if(con != null)
				con.close( );
		} 

	}

	// Удваивает апострофы, чтобы значение нельзя было вывести за пределы строкового литерала SQL
	private static String sqlText(String value) {
		// A null stays null and is then written by concatenation as the text null inside quotes.
		return value == null ? null : value.replace("'", "''");
	}
}

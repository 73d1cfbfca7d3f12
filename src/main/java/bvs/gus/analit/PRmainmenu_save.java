/*
 * Saves one menu item inside the database on the calling statement's connection and reports the
 * outcome as a one-row result set. With lAddRec equal to 1 it inserts a MainMenu row keyed from
 * SQ_MainMenu and may turn the parent into a level. It then gives the new item to each UsCode and
 * Firm pair already linked to the menu whose MnUniq is Pad. Otherwise it either rewrites the
 * MainMenu row and upserts its UsMenu visibility, when lfm_UsCode matches usCode_set_form, or
 * copies the UsMenu rows of user ADMSTID to usCode_set_form. All writes share one transaction;
 * sqlText doubles apostrophes in the text values spliced into the statements, while the error text
 * has them turned into hyphens instead.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRmainmenu_save {
	/**
	 * lfm_MnCode is both input and output: the add branch replaces it with the generated code, and
	 * whatever value it holds at the end goes back in the result set. lAddRec 1 means add and any
	 * other value means edit; rs[0] receives the result set.
	 */
	public static void mainmenu_save(String lfm_MnCode,String lfm_MnUniq,String lfm_PadName,int lfm_MnPos,String lfm_MnBar,String lfm_MnName,String lfm_Parent,String lfm_Image,
            String lfm_Type,String lfm_KeyLabel,String lfm_KeyText,String lfm_Message,String lfm_MnPict,String lfm_Proc,String lfm_Skip,String lfm_UsCode,int lfm_MnVisible,
            int lfm_MenuType,String lfm_Firm,String usCode_set_form,String ADMSTID,int lAddRec,int llParent,ResultSet[] rs) throws SQLException,Exception{

		// jdbc:default:connection gives the routine the connection of the SQL statement that
		// called it, rather than opening a new session.
		Connection con = DriverManager.getConnection( "jdbc:default:connection" );

		ResultSet rs1 = null, rsID = null;
		
		Statement stmtReturn = null;
        Statement stmt1 = null;
		Statement stmt2 = null;
		Statement stmt3 = null;
		Statement stmt4 = null;
		Statement stmt5 = null;
		Statement stmt6 = null;
		Statement stmt7 = null;
		Statement stmt8 = null;
		Statement stmt9 = null;
		Statement stmt10 = null;
		Statement stmt11 = null;
		Statement stmt12 = null;
		Statement stmt13 = null;

		// The status starts as 00000 with both texts empty, so retVal in finally stays 00000 when
		// neither catch ran; any catch appends text and forces a rollback.
		String cSQLState = "00000";
		String cSQLMessage = "";
		String cError = "";

		String cMnCode = "";
		String cUsCode = "";
		String curs1_UsCode = "";
		String curs1_MnCode = "";
		String curs1_Firm = "";
		// Each nRecs counter receives one COUNT(*) result and decides whether the copy, update or
		// insert step that follows it runs.
		int nRecs_1 = 0;
		int nRecs_2 = 0;
		int nRecs_3 = 0;
		int curs1_MnVisible = 0;

		try{ 

			// With auto-commit off, every step below is committed or rolled back together in
			// finally.
			con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
			con.setAutoCommit(false);
			
			if (lAddRec == 1)
			{
			    stmt1 = con.createStatement();
		        // SELECT FROM NEW TABLE wraps the INSERT so one statement both stores the row and
		        // returns the MnCode drawn from SQ_MainMenu as CHAR(15). Message, MnPict, Proc and
		        // Skip are trimmed first, so a null in any of those four throws
		        // NullPointerException and ends in rollback.
		        rsID = stmt1.executeQuery("SELECT MnCode FROM NEW TABLE (INSERT INTO MainMenu "+ 
                                                                          "(MnCode, MnUniq, PadName, MnPos, MnName, Parent, Image, Type, KeyLabel, KeyText, Message, MnPict, Proc, Skip, MnBar, MenuType) "+
                                                                          "VALUES "+
                                                                          "(CAST (NEXT VALUE FOR SQ_MainMenu AS CHAR(15)), "+
                                                                          "'"+sqlText(lfm_MnUniq)+"'"+", "+
                                                                          "'"+sqlText(lfm_PadName)+"'"+", "+
                                                                          "INT("+lfm_MnPos+")"+", "+
                                                                          "'"+sqlText(lfm_MnName)+"'"+", "+
                                                                          "'"+sqlText(lfm_Parent)+"'"+", "+
                                                                          "'"+sqlText(lfm_Image)+"'"+", "+
                                                                          "'"+sqlText(lfm_Type)+"'"+", "+
                                                                          "'"+sqlText(lfm_KeyLabel)+"'"+", "+
                                                                          "'"+sqlText(lfm_KeyText)+"'"+", "+
                                                                          "'"+sqlText(lfm_Message.trim())+"'"+", "+
                                                                          "'"+sqlText(lfm_MnPict.trim())+"'"+", "+
                                                                          "'"+sqlText(lfm_Proc.trim())+"'"+", "+
                                                                          "'"+sqlText(lfm_Skip.trim())+"'"+", "+
                                                                          "'"+sqlText(lfm_MnBar)+"'"+", "+
                                                                          "INT("+lfm_MenuType+")"+")) ");
				 
		        // If the insert returns no row, lfm_MnCode keeps the value the caller passed, and
		        // that value is what the UsMenu inserts and the result set use.
		        if (rsID.next())
		        {
		        	lfm_MnCode = rsID.getString("MnCode");
		        }
		        
		        if (rsID != null)
                rsID.close();
			    
			    if (stmt1 != null)
			         stmt1.close();
		        
		        // Если это не Уровень, меняем тип на Уровень - чтобы была возможность добавить
		        if (llParent == 0)
		        {
		        	// The parent is found by using lfm_Parent as its MnCode and is set to Type N
		        	// with Image frm; if no row matches, nothing changes and no error is raised.
		        	stmt2 = con.createStatement();
			        stmt2.executeUpdate("UPDATE MainMenu SET (Type, Image) = ('N','frm') WHERE MnCode = '"+sqlText(lfm_Parent)+"' ");
			 
			        if (stmt2 != null)
			           stmt2.close();
		        }
			 
		        // Выбираем код меню верхнего уровня.
		        cMnCode = "";
		        
		        stmt3 = con.createStatement();
		    	// The loop keeps the last row read and no ORDER BY is given, so if several rows
		    	// trim to Pad, which one wins is up to the database; with none, cMnCode stays
		    	// empty.
		    	rs1 = stmt3.executeQuery("SELECT CHAR(MnCode) FROM MainMenu WHERE LTRIM(RTRIM(MnUniq)) = 'Pad' ");
		
		    	while (rs1.next())
		    	{
		    		cMnCode = rs1.getString(1);
		    	}	    
		    	
		    	if (rs1 != null)
		    	  rs1.close();
		
		    	if (stmt3 != null)
		    		stmt3.close();
		        
		        // Смотрим, есть ли в UsMenu ссылки, если есть, то добавляем данные для вновь введенных пунктов
		        
		        nRecs_1 = 0;
		        
		        stmt4 = con.createStatement();
			    // The count only gates the copy loop: zero means no user holds the top-level item,
			    // so no UsMenu rows are added for the new item.
			    rs1 = stmt4.executeQuery("SELECT INTEGER(COUNT(*)) FROM UsMenu WHERE UsMenu.MnCode = '"+sqlText(cMnCode)+"' ");
			    
				while (rs1.next())
				{
					nRecs_1 = rs1.getInt(1);
				}
					
				if (rs1 != null)
				  rs1.close();
		
				if (stmt4 != null)
				  stmt4.close();
		        
		        if (nRecs_1 > 0)
		        {
		        	stmt5 = con.createStatement();
				    // Each UsCode and Firm pair holding the top-level item gets one UsMenu row for
				    // the new lfm_MnCode with visibility lfm_MnVisible and a key from SQ_UsMenu;
				    // for example, two pairs give two new rows. The inserts run on their own
				    // statement while rs1 stays open on stmt5.
				    rs1 = stmt5.executeQuery("SELECT CHAR(UsMenu.UsCode), CHAR(UsMenu.Firm) "+
                                             "FROM UsMenu "+
                        			         "WHERE UsMenu.MnCode = '"+sqlText(cMnCode)+"' ");

				    while (rs1.next())
				    {
				    	curs1_UsCode = rs1.getString(1);
				    	curs1_Firm = rs1.getString(2);
				    	
				    	stmt6 = con.createStatement();
						stmt6.executeUpdate("INSERT INTO UsMenu (UMnCode, UsCode, MnCode, MnVisible, Firm) " +
                                            "VALUES (CAST (NEXT VALUE FOR SQ_UsMenu AS CHAR(15)), "+
                                            "'"+sqlText(curs1_UsCode)+"'"+", "+
                                            "'"+sqlText(lfm_MnCode)+"'"+", "+
                                            "INT("+lfm_MnVisible+")"+", "+
                                            "'"+sqlText(curs1_Firm)+"'"+") ");

                        if (stmt6 != null)
				          stmt6.close();
				    }
                    
				    if (rs1 != null)
					   rs1.close();

					if (stmt5 != null)
					 stmt5.close();
		        	
		        }		        
			}
			else
			{
		        // Редактирование пункта меню
		        if (lfm_UsCode.trim().equalsIgnoreCase(usCode_set_form.trim()))
		        {
		        	// Edits happen only when the editing user's code equals usCode_set_form after
		        	// trimming, ignoring case, and a null in either throws NullPointerException
		        	// and rolls back. The row is matched by lfm_MnCode and MnCode is set to that
		        	// same value, so the key does not change.
		        	stmt7 = con.createStatement();
			        stmt7.executeUpdate("UPDATE MainMenu SET (MnCode, MnUniq, PadName, MnPos, MnBar, MnName, Parent, Image, Type, "+ 
                                                             "KeyLabel, KeyText, Message, MnPict, Proc, Skip, MenuType) = "+
                                                             "('"+sqlText(lfm_MnCode)+"'"+", "+
                                                             "'"+sqlText(lfm_MnUniq)+"'"+", "+
                                                             "'"+sqlText(lfm_PadName)+"'"+", "+
                                                             "INT("+lfm_MnPos+")"+", "+
                                                             "'"+sqlText(lfm_MnBar)+"'"+", "+
                                                             "'"+sqlText(lfm_MnName)+"'"+", "+
                                                             "'"+sqlText(lfm_Parent)+"'"+", "+
                                                             "'"+sqlText(lfm_Image)+"'"+", "+
                                                             "'"+sqlText(lfm_Type)+"'"+", "+
                                                             "'"+sqlText(lfm_KeyLabel)+"'"+", "+
                                                             "'"+sqlText(lfm_KeyText)+"'"+", "+
                                                             "'"+sqlText(lfm_Message.trim())+"'"+", "+
                                                             "'"+sqlText(lfm_MnPict.trim())+"'"+", "+
                                                             "'"+sqlText(lfm_Proc.trim())+"'"+", "+
                                                             "'"+sqlText(lfm_Skip.trim())+"'"+", "+
                                                             "INT("+lfm_MenuType+")"+") "+
                                             "WHERE MnCode = '"+sqlText(lfm_MnCode)+"' ");
			 
			        if (stmt7 != null)
			         stmt7.close();
			        
			        // Проверяем, есть ли такой пунт в UsMenu
					
				    nRecs_2 = 0;
				    
					stmt8 = con.createStatement();
					// This check matches MnCode, UsCode and Firm exactly as given, without the
					// trimming the ADMSTID branch applies. The count then chooses between updating
					// visibility and inserting, so after this step the triple has at least one
					// row.
					rs1 = stmt8.executeQuery("SELECT INTEGER(COUNT(*)) FROM UsMenu "+
                                             "WHERE MnCode = '"+sqlText(lfm_MnCode)+"' "+
                                             "AND UsCode = '"+sqlText(lfm_UsCode)+"' "+
                                             "AND Firm = '"+sqlText(lfm_Firm)+"' ");
				    
					while (rs1.next())
					{
						nRecs_2 = rs1.getInt(1);
					}
						
					if (rs1 != null)
					 rs1.close();

					if (stmt8 != null)
					 stmt8.close();
                    
					// Если есть - редактируем
					
					if (nRecs_2 > 0)
					{
						stmt9 = con.createStatement();
						// Every row matching the triple gets the new visibility, so any duplicates
						// of it change together.
						stmt9.executeUpdate("UPDATE UsMenu SET MnVisible = INT("+lfm_MnVisible+") "+
					                        "WHERE MnCode = '"+sqlText(lfm_MnCode)+"' "+
                                            "AND UsCode = '"+sqlText(lfm_UsCode)+"' "+
                                            "AND Firm = '"+sqlText(lfm_Firm)+"' ");
					
						if (stmt9 != null)
						  stmt9.close();
					}
					else // Если нет - добавляем
					{
				        stmt10 = con.createStatement();
						stmt10.executeUpdate("INSERT INTO UsMenu (UMnCode, UsCode, MnCode, MnVisible, Firm) "+
                                             "VALUES (CAST (NEXT VALUE FOR SQ_UsMenu AS CHAR(15)), "+
                                             "'"+sqlText(lfm_UsCode)+"'"+", "+
                                             "'"+sqlText(lfm_MnCode)+"'"+", "+
                                             "INT("+lfm_MnVisible+")"+", "+
                                             "'"+sqlText(lfm_Firm)+"'"+") ");
	                    
						if (stmt10 != null)
						  stmt10.close();
					}					
		        }
		        else
		        {
		        	// When the user codes differ, MainMenu is left untouched. A nonblank ADMSTID
		        	// names the user whose UsMenu rows are copied, while a blank one makes the
		        	// call write nothing, yet it still commits and reports 00000; a null ADMSTID
		        	// throws NullPointerException.
		        	if (ADMSTID.trim().length() > 0)
		        	{
		        		cUsCode = ADMSTID;
		        		
		        		nRecs_3 = 0;
		        		 
		        		stmt11 = con.createStatement();
						// Counting first lets the copy loop run only when ADMSTID has at least one
						// UsMenu row, with UsCode compared after trimming spaces on both sides.
						rs1 = stmt11.executeQuery("SELECT INTEGER(COUNT(*)) FROM UsMenu "+
                        			              "WHERE LTRIM(RTRIM(UsCode)) = '"+sqlText(cUsCode)+"' ");
						
						while (rs1.next())
						{
							nRecs_3 = rs1.getInt(1);
						}
							
						if (rs1 != null)
						  rs1.close();
				
						if (stmt11 != null)
						  stmt11.close();
				        
				        if (nRecs_3 > 0)
				        {
				        	stmt12 = con.createStatement();
						    // Every MnCode and visibility held by ADMSTID is copied as a new row
						    // for usCode_set_form under lfm_Firm, whatever Firm the source row
						    // had; for example, three source rows add three rows, each keyed from
						    // SQ_UsMenu.
						    rs1 = stmt12.executeQuery("SELECT CHAR(UsMenu.MnCode), INTEGER(UsMenu.MnVisible) "+
                                                      "FROM UsMenu "+
                                                      "WHERE LTRIM(RTRIM(UsCode)) = '"+sqlText(cUsCode)+"' ");

						    while (rs1.next())
						    {
						    	curs1_MnCode = rs1.getString(1);
						    	curs1_MnVisible = rs1.getInt(2);
						    					   
							    stmt13 = con.createStatement();
							    stmt13.executeUpdate("INSERT INTO UsMenu (UMnCode, UsCode, MnCode, MnVisible, Firm) "+
                                                     "VALUES (CAST (NEXT VALUE FOR SQ_UsMenu AS CHAR(15)), "+
                                                     "'"+sqlText(usCode_set_form)+"'"+", "+
                                                     "'"+sqlText(curs1_MnCode)+"'"+", "+
                                                     "INT("+curs1_MnVisible+")"+", "+
                                                     "'"+sqlText(lfm_Firm)+"'"+") ");

								if (stmt13 != null)
								  stmt13.close();
						    }
							
						    if (rs1 != null)
							 rs1.close();
							
						    if (stmt12 != null)
							  stmt12.close();
				       	
						}	
					}				       
		        }
			}
		
		}
		
		catch( SQLException ex ){ 
			if(ex != null) {
				// Double quotes become colons and apostrophes become hyphens so the text can sit
				// inside the quoted literal built in finally; String.valueOf writes a null state
				// or message as the text null.
				cSQLState = String.valueOf(ex.getSQLState()).replace('"',':').replace('\'','-');
				cSQLMessage = String.valueOf(ex.getMessage()).replace('"',':').replace('\'','-');
			}
			// The return still runs finally, which rolls back and builds the result set from the
			// texts set here.
			return;
		}
                      
		catch(Exception ex){
			if(ex != null)
				cError = ex.toString().replace('"',':').replace('\'','-');
		   return;
		} 
		finally { 
		 
			// Example: success leaves 00000 and commits, while an SQLException with state 23505
			// gives 23505 followed by its message, which does not equal 00000 and so rolls back.
			String retVal = cSQLState + cSQLMessage + cError;
		 
			if(retVal.equalsIgnoreCase("00000")) {
		     con.commit();
			}
			else {
				con.rollback();
			}
			
		 
		 
			// Exceptions raised by commit, rollback or the statements below are not caught here
			// and leave the routine through its throws clause.
			con.setAutoCommit(true);
			
			// Возвращаем ошибку и код пункта меню
			
		    stmtReturn = con.createStatement();
			// The single row holds Perr, which is 00000 or the error text, and lfm_MnCode, which
			// is the generated code after an add or the given code otherwise; rs[0] hands this
			// open result set back to the caller.
			rs[0] = stmtReturn.executeQuery("SELECT Perr, lfm_MnCode FROM (VALUES('"+retVal+"', '"+sqlText(lfm_MnCode)+"')) "+ 
                                            "AS x(Perr, lfm_MnCode)" );
			
			if(con != null)
				con.close( );
		} 

	}

	// Удваивает апострофы, чтобы значение нельзя было вывести за пределы строкового литерала SQL
	private static String sqlText(String value) {
		// Null passes through unchanged, and string concatenation then writes it as the four
		// letters null, so a null argument reaches SQL as the text 'null'.
		return value == null ? null : value.replace("'", "''");
	}
}

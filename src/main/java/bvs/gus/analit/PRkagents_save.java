package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 *  Класс сохранения данных карточки контрагента.
 *  <p/>
 *  Процедура получает входные параметры и возвращает результат через rs[0].
 *
 *  @param lfm_Kacode - Внутренний код контрагента.
 *  @param lfm_Namefirm - Наименование контрагента.
 *  @param lfm_Namefirmc - Короткое наименование контрагента.
 *  @param lfm_KaTypeFr - Признак предприятия (адресата). 1 - предприятие, 0 - нет.
 *  @param lfm_KaTypeCl - Признак клиента. 0 - не клиент, !=0 - клиент.
 *  @param lfm_KaTypePs - Признак поставщика. 0 - не поставщик, !=0 - поставщик.
 *  @param lfm_Gorod - Город.
 *  @param lfm_Adress - Адрес.
 *  @param lfm_Telephon - Телефон.
 *  @param lfm_Fax - Факс.
 *  @param lfm_Scode - Код счета по умолчанию.
 *  @param lfm_iCurCenaPr - код типа цены, используемый для клиента.
 *  @param lfm_Skidka - Индивидуальная скидка (в %).
 *  @param lfm_Nds - Значения НДС (в %).
 *  @param lfm_Pindex - Почтовый индекс.
 *  @param lfm_Padress - Почтовый адрес.
 *  @param lfm_Kontakt - Контактное лицо.
 *  @param lfm_CodeGor - Код города адреса.
 *  @param lfm_Uindex - Индекс города адреса.
 *  @param lfm_Email - Электронный почтовый адрес.
 *  @param lfm_Director - Ф.И.О. руководителя.
 *  @param lfm_DirPost - Должность руководителя.
 *  @param lfm_Glbuhg - Ф.И.О. главного бухгалтера.
 *  @param lfm_Citcode - Код города.
 *  @param lfm_Ancode - Значение поля Ancode.
 *  @param lfm_ValBas - Валюта цены покупки.
 *  @param lfm_Actual - Значение поля Actual.
 *  @param lfm_NArx - Значение поля NArx.
 *  @param lfm_Logo_File - Имя файла с логотипом покупателя.
 *  @param lfm_K_Pr - К-т для цены.
 *  @param lfm_K_TZ - К-т для цены.
 *  @param lfm_Podpic_1 - Наименование должности 1-й подписи для первичных документов.
 *  @param lfm_Podpic_2 - Наименование должности 2-й подписи для первичных документов.
 *  @param lfm_Podpic_3 - Наименование должности 3-й подписи для первичных документов.
 *  @param lfm_Ipodpic - Кол-во нижних подписей для документов (0-3).
 *  @param lfm_Level - Уровень контрагента.
 *  @param lfm_Firm - Код предприятия, к которому привязан контрагент.
 *  @param cNamefirm_old - Старое наименование контрагента.
 *  @param TYPEDOC_PE_LOC - Не используется.
 *  @param TYPEDOC_PR_LOC - Не используется.
 *  @param TYPEDOC_RA_LOC - Не используется.
 *  @param KaTypeFr_old - Прежнее значение признака KaTypeFr.
 *  @param ADMSTID - Код пользователя, которому открывается доступ к новому предприятию.
 *  @param noUsedDb - Признак того, что в базе не используются предприятии. 0 - используются, 1 - не используются.
 *  @param ccFRMALL - значение поля Firm, устанавливаемое при снятии признака предприятия.
 *  @param lAddRec - Признак того, что происходит добавление (1) или измение (иначе).
 *  @param userid - Код пользователя, редактирующего зап. контрагента.
 *  @param rs - rs[0] получает результат:
 *
 *  при ошибке KAGENTS_ERROR: Perr, SQLState, ErrorMessage, retVal;
 *  иначе: Perr - код ошибки, code - Внутренний код контрагента, retVal - удачное выполнение процедуры.
 *  @exception SQLException
 *  @exception Exception
 */

public class PRkagents_save {

		/**
		 * Runs as a database Java procedure. All writes share one transaction that the finally
		 * block commits only when no error text was collected. Exceptions raised inside the try
		 * come back as one result row in rs[0] rather than being thrown to the caller.
		 */
		public static void kagents_save(String lfm_Kacode, String lfm_Namefirm,	String lfm_Namefirmc,
								 int 	lfm_KaTypeFr,	int lfm_KaTypeCl, int lfm_KaTypePs, String lfm_Gorod,
								 String lfm_Adress,   String lfm_Telephon, String lfm_Fax, String lfm_Scode,
						 		 int    lfm_iCurCenaPr,	String lfm_Skidka,    String lfm_Nds,     String lfm_Pindex,
								 String lfm_Padress,  String lfm_Kontakt,  String lfm_CodeGor,String lfm_Uindex,
								 String lfm_Email,    String lfm_Director, String lfm_DirPost, String lfm_Glbuhg,
								 String lfm_Citcode,  String lfm_Ancode,   String lfm_ValBas,   int    lfm_Actual,
							 	 String lfm_NArx,   String lfm_Logo_File, String lfm_K_Pr, String lfm_K_TZ,
							 	 String lfm_Podpic_1, String lfm_Podpic_2, String lfm_Podpic_3, int    lfm_Ipodpic,
							 	 String lfm_Level, 	  String lfm_Firm, 	   String cNamefirm_old, String TYPEDOC_PE_LOC,
							 	 String TYPEDOC_PR_LOC, String TYPEDOC_RA_LOC,  int KaTypeFr_old,    String ADMSTID,
								 int noUsedDb, String ccFRMALL,
							 	 int lAddRec, String userid,
							 	 ResultSet[] rs)
							 	 throws SQLException, Exception {

			// The default connection is the caller's own database session, so no URL, user or
			// password is needed.
			Connection con = DriverManager.getConnection("jdbc:default:connection");

			ResultSet   rsID = null, rs1  = null;

			Statement
							stmt1 = null, stmt2 = null, stmt3 = null,
			 				stmt10= null, stmt11= null, stmt12= null,
			 				stmt13= null, stmt14= null, stmt15= null,
			 				stmt16= null, stmt17= null, stmt18= null,
			 				stmt19= null, stmt20= null,
			 				stmtReturn = null;

			// Holds KAGENTS_ERROR only after a business-rule refusal, and the finally block uses
			// it to choose the shape of the result row.
			String sError = "";

			String cErrorMessage = "", cError = "";
			// cSQLState starts at 00000, so an untouched run concatenates to exactly 00000, the
			// only value that commits.
			String cSQLState = "00000", cSQLMessage = "";
			boolean llRetVal = true;
			// The firm whose settings go when the contragent stops being its addressee.
			String cFirm_old = lfm_Firm;

			// Scode and Citcode become ready SQL fragments, either a quoted literal or the bare
			// word NULL, because they are spliced into the statements without quotes of their own.
			// For example " 12 " gives '12', and null or "   " gives NULL. The other String
			// parameters are trimmed without a null check, so a null one ends in the Exception
			// branch and a rollback.
			lfm_Scode = (lfm_Scode==null)? "NULL" : (lfm_Scode.trim().length()==0)? "NULL": "'"+sqlStr(lfm_Scode.trim())+"'";
			lfm_Citcode  = (lfm_Citcode==null)? "NULL" : (lfm_Citcode.trim().length()==0)? "NULL": "'"+sqlStr(lfm_Citcode.trim())+"'";

			try {
				    // Repeatable read keeps rows read by the COUNT checks below from changing
				    // before commit, so each check agrees with the write that depends on it.
				    con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
					// With auto-commit off, every statement below belongs to one unit that the
					// finally block commits or rolls back.
					con.setAutoCommit(false);

					// Becoming an addressee is refused with error 35 when another record of the
					// same Firm already has KaTypeFr = 1. The count runs before the insert or
					// update, so this record never counts itself.
					if ( (lfm_KaTypeFr == 1) && (KaTypeFr_old==0) ) {
						//--- Если клиент становится адресатам и таких адресатов
						//--- у других клиентов нет.
						stmt1= con.createStatement();
      					rs1 = stmt1.executeQuery ("SELECT COUNT(*) AS nRecs"+
												  " FROM Kagents"+
												  " WHERE KaTypeFr = 1"+
												  " AND Firm = '"+sqlStr(lfm_Firm.trim())+"'");
						if (rs1.next()) {
							if (rs1.getInt("nRecs") > 0) {
								throw new PEdeleteError(35);
							}
						}
						if (rs1 != null) { rs1.close(); }
					    if (stmt1 != null) { stmt1.close(); }
					}

					// Dropping the addressee flag is allowed only when noUsedDb is 1. Otherwise
					// llRetVal turns false, nothing is written, and the result row reports retVal
					// 0 with no error code.
					if ( (lfm_KaTypeFr == 0) && (KaTypeFr_old==1) ) {

						if (noUsedDb == 1) {
							//--- Если адрес становится клиентом (уже сохранен с lfm_KaTypeFr = 1) и это последний
							//--- адрес, то нельзя его убирать.
							//--- Иначе надо поставить соответствующее значение в поле lfm_Firm (ccFRMALL).
							stmt1= con.createStatement();
      						rs1 = stmt1.executeQuery ("SELECT COUNT(*) AS nRecs"+
												      " FROM Kagents"+
												      " WHERE KaTypeFr = 1");
							if (rs1.next()) {
								// The record being saved is still stored with KaTypeFr = 1, so a
								// count of 1 means it is the last addressee and error 2 refuses
								// the change.
								if (rs1.getInt("nRecs") == 1) {
									throw new PEdeleteError(2);
								} else {
									// The replaced Firm is what the update writes. The deletes of
									// UsForms, UsMenu, UsLevs and ScladSet further down match on the
									// firm it had, cFirm_old.
									lfm_Firm = ccFRMALL;
								}
							}
							if (rs1 != null) { rs1.close(); }
					    	if (stmt1 != null) { stmt1.close(); }
						} else {
							//--- Иначе сохранение не выполняется.
							llRetVal = false;
						}
					}

					if (llRetVal) {
						if (lAddRec == 1) {
							stmt1= con.createStatement();
      						// Selecting from NEW TABLE of the INSERT returns the row as inserted,
      						// so the key generated from SQ_KAGENTS comes back without a second
      						// query. The passed lfm_Kacode is ignored on add. Skidka, K_Pr and
      						// K_TZ are cast to DEC(6,2), so "12.5" is stored as 12.50, while a
      						// value above 9999.99 or a non-numeric one fails the statement and
      						// rolls back the whole save. Nds uses DEC(16,6).
      						rsID = stmt1.executeQuery("SELECT Kacode FROM NEW TABLE"+
															   " (INSERT INTO Kagents ("+
															   " Kacode,"+
															   " Namefirm,"+
															   " Namefirmc,"+
															   " KaTypeFr,"+
															   " KaTypeCl,"+
															   " KaTypePs,"+
															   " Gorod,"+
															   " Adress,"+
															   " Telephon,"+
															   " Fax,"+
															   " Scode,"+
															   " iCurCenaPr,"+
															   " Skidka,"+
															   " Nds,"+
															   " Pindex,"+
															   " Padress,"+
															   " Kontakt,"+
															   " CodeGor,"+
															   " Uindex,"+
															   " Email,"+
															   " Director,"+
															   " DirPost,"+
															   " Glbuhg,"+
															   " Podpic_1,"+
															   " Podpic_2,"+
															   " Podpic_3,"+
															   " IPodpic,"+
															   " Level,"+
															   " Firm,"+
															   " Citcode,"+
															   " Ancode,"+
															   " ValBas,"+
															   " Actual,"+
															   " NArx,"+
															   " Logo_File,"+
															   " K_Pr,"+
															   " K_TZ)"+
															   " VALUES (CAST (NEXT VALUE FOR SQ_KAGENTS AS CHAR(15)),"+
															   " '"+sqlStr(lfm_Namefirm.trim())+"',"+
															   " '"+sqlStr(lfm_Namefirmc.trim())+"',"+
															   " INTEGER("+lfm_KaTypeFr+"),"+
															   " INTEGER("+lfm_KaTypeCl+"),"+
															   " INTEGER("+lfm_KaTypePs+"),"+
															   " '"+sqlStr(lfm_Gorod.trim())+"',"+
															   " '"+sqlStr(lfm_Adress.trim())+"',"+
															   " '"+sqlStr(lfm_Telephon.trim())+"',"+
															   " '"+sqlStr(lfm_Fax.trim())+"',"+
															   " "+lfm_Scode+","+
															   " INTEGER("+lfm_iCurCenaPr+"),"+
															   " DEC('"+sqlStr(lfm_Skidka.trim())+"',6,2),"+
															   " DEC('"+sqlStr(lfm_Nds.trim())+"',16,6),"+
															   " '"+sqlStr(lfm_Pindex.trim())+"',"+
															   " '"+sqlStr(lfm_Padress.trim())+"',"+
															   " '"+sqlStr(lfm_Kontakt.trim())+"',"+
															   " '"+sqlStr(lfm_CodeGor.trim())+"',"+
															   " '"+sqlStr(lfm_Uindex.trim())+"',"+
															   " '"+sqlStr(lfm_Email.trim())+"',"+
															   " '"+sqlStr(lfm_Director.trim())+"',"+
															   " '"+sqlStr(lfm_DirPost.trim())+"',"+
															   " '"+sqlStr(lfm_Glbuhg.trim())+"',"+
															   " '"+sqlStr(lfm_Podpic_1.trim())+"',"+
															   " '"+sqlStr(lfm_Podpic_2.trim())+"',"+
															   " '"+sqlStr(lfm_Podpic_3.trim())+"',"+
															   " INTEGER("+lfm_Ipodpic+"),"+
															   " '"+sqlStr(lfm_Level.trim())+"',"+
															   " '"+sqlStr(lfm_Firm.trim())+"',"+
															   " "+lfm_Citcode+","+
															   " '"+sqlStr(lfm_Ancode.trim())+"',"+
															   " '"+sqlStr(lfm_ValBas.trim())+"',"+
															   " INTEGER("+lfm_Actual+"),"+
															   " '"+sqlStr(lfm_NArx.trim())+"',"+
															   " '"+sqlStr(lfm_Logo_File.trim())+"',"+
															   " DEC('"+sqlStr(lfm_K_Pr.trim())+"',6,2),"+
															   " DEC('"+sqlStr(lfm_K_TZ.trim())+"',6,2))) ");
							if (rsID.next()) {
								// From here on lfm_Kacode is the new key, used by the UsFirms
								// insert and returned as code.
								lfm_Kacode = rsID.getString("Kacode");
							}
							if (rsID != null) { rsID.close(); }
					    	if (stmt1 != null) { stmt1.close(); }

							stmt2 = con.createStatement();
      						// The flag is set for every user except the one saving.
      						stmt2.executeUpdate("UPDATE UserReq SET"+
										        " Kagents = 1"+
											    " WHERE Emp_id <> '"+sqlStr(userid.trim())+"' ");
					    	if (stmt2 != null) { stmt2.close(); }

						} else {
							stmt3 = con.createStatement();
      						// The row is matched on lfm_Kacode exactly as passed, without trim. If
      						// no row matches, nothing changes and no error is raised.
      						stmt3.executeUpdate("UPDATE Kagents SET"+
							   " (Namefirm,"+
							   " Namefirmc,"+
							   " KaTypeFr,"+
							   " KaTypeCl,"+
							   " KaTypePs,"+
							   " Gorod,"+
							   " Adress,"+
							   " Telephon,"+
							   " Fax,"+
							   " Scode,"+
							   " iCurCenaPr,"+
							   " Skidka,"+
							   " Nds,"+
							   " Pindex,"+
							   " Padress,"+
							   " Kontakt,"+
							   " CodeGor,"+
							   " Uindex,"+
							   " Email,"+
							   " Director,"+
							   " DirPost,"+
							   " Glbuhg,"+
							   " Podpic_1,"+
							   " Podpic_2,"+
							   " Podpic_3,"+
							   " IPodpic,"+
							   " Level,"+
							   " Firm,"+
							   " Citcode,"+
							   " Ancode, "+
							   " ValBas,"+
							   " Actual,"+
							   " NArx,"+
							   " Logo_File,"+
							   " K_Pr,"+
							   " K_TZ) ="+
							   " ('"+sqlStr(lfm_Namefirm.trim())+"',"+
							   " '"+sqlStr(lfm_Namefirmc.trim())+"',"+
							   " INTEGER("+lfm_KaTypeFr+"),"+
							   " INTEGER("+lfm_KaTypeCl+"),"+
							   " INTEGER("+lfm_KaTypePs+"),"+
							   " '"+sqlStr(lfm_Gorod.trim())+"',"+
							   " '"+sqlStr(lfm_Adress.trim())+"',"+
							   " '"+sqlStr(lfm_Telephon.trim())+"',"+
							   " '"+sqlStr(lfm_Fax.trim())+"',"+
							   " "+lfm_Scode+","+
							   " INTEGER("+lfm_iCurCenaPr+"),"+
							   " DEC('"+sqlStr(lfm_Skidka.trim())+"',6,2),"+
							   " DEC('"+sqlStr(lfm_Nds.trim())+"',16,6),"+
							   " '"+sqlStr(lfm_Pindex.trim())+"',"+
							   " '"+sqlStr(lfm_Padress.trim())+"',"+
							   " '"+sqlStr(lfm_Kontakt.trim())+"',"+
							   " '"+sqlStr(lfm_CodeGor.trim())+"',"+
							   " '"+sqlStr(lfm_Uindex.trim())+"',"+
							   " '"+sqlStr(lfm_Email.trim())+"',"+
							   " '"+sqlStr(lfm_Director.trim())+"',"+
							   " '"+sqlStr(lfm_DirPost.trim())+"',"+
							   " '"+sqlStr(lfm_Glbuhg.trim())+"',"+
							   " '"+sqlStr(lfm_Podpic_1.trim())+"',"+
							   " '"+sqlStr(lfm_Podpic_2.trim())+"',"+
							   " '"+sqlStr(lfm_Podpic_3.trim())+"',"+
							   " INTEGER("+lfm_Ipodpic+"),"+
							   " '"+sqlStr(lfm_Level.trim())+"',"+
							   " '"+sqlStr(lfm_Firm.trim())+"',"+
							   " "+lfm_Citcode+","+
							   " '"+sqlStr(lfm_Ancode.trim())+"',"+
							   " '"+sqlStr(lfm_ValBas.trim())+"',"+
							   " INTEGER("+lfm_Actual+"),"+
							   " '"+sqlStr(lfm_NArx.trim())+"',"+
							   " '"+sqlStr(lfm_Logo_File.trim())+"',"+
							   " DEC('"+sqlStr(lfm_K_Pr.trim())+"',6,2),"+
							   " DEC('"+sqlStr(lfm_K_TZ.trim())+"',6,2)) "+
							   " WHERE Kacode = '"+sqlStr(lfm_Kacode)+"' ");
				    		if (stmt3 != null) { stmt3.close(); }

				    		// The extra UserReq flags are set only when the name differs from
				    		// cNamefirm_old, ignoring case and surrounding spaces. A null
				    		// cNamefirm_old fails here.
				    		if ( !lfm_Namefirm.trim().equalsIgnoreCase(cNamefirm_old.trim()) ) {
					    		stmt10 = con.createStatement();
      						stmt10.executeUpdate("UPDATE UserReq SET (Kagents,"+
		   						" Inakld, Onakld, Vschets, Cass, Platps) ="+
		   						" (1,1,1,1,1,1)"+
		   						" WHERE Emp_id <> '"+sqlStr(userid.trim())+"' ");
				    		if (stmt10 != null) { stmt10.close(); }
				    		}
						}
						// This block runs on add as well as on edit, whenever the flag differs
						// from KaTypeFr_old.
						if (lfm_KaTypeFr!=KaTypeFr_old) {
							if ( (lfm_KaTypeFr==1) && (KaTypeFr_old==0) ) {
			  					//--- Если клиент превращается в адресата.
			  					//--- в том числе при добавлении.
 								//--- Формирование необходимых таблиц с доступом.
		  						if (ADMSTID.trim().length() > 0) {
 								//--- Код юзера сод. не пустое.
 								stmt11 = con.createStatement();
      							stmt11.executeUpdate("INSERT INTO UsFirms"+
	  										 " (UFCode,"+   //--- 1
	  										 " Uscode,"+    //--- 2
	  										 " Kacode,"+    //--- 3
	  										 " Enabled)"+   //--- 4
			  				 				 " VALUES (CAST (NEXT VALUE FOR SQ_USFIRMS AS CHAR(15)),"+ //--- 1
			  				 				 " '"+sqlStr(ADMSTID.trim())+"',"+ //--- 2
			  				 				 " '"+sqlStr(lfm_Kacode.trim())+"',"+ //--- 3
 							    			 " 1) ");                  //--- Enabled.
 							    if (stmt11 != null) { stmt11.close(); }
  								}
	 							stmt12 = con.createStatement();
      							// Settings for the new firm are copied from one existing ScladSet
      							// row, and without ORDER BY it is not defined which row that is.
      							// Firm and Level come from the parameters, the counter columns
      							// restart at '1', and SCLSCODE takes the next SQ_SCLADSET value.
      							// If ScladSet is empty, nothing is inserted and no error arises.
      							stmt12.executeUpdate("INSERT INTO ScladSet"+
										   " (CATEGOR_TOVZAKS,"+ //--- 1
										   " DATEPRL,"+          //--- 2
										   " FIRM,"+             //--- 3
										   " GETSCLAD,"+         //--- 4
										   " IVALBAS,"+          //--- 5
										   " IVALBASW,"+         //--- 6
										   " IVALCTR,"+          //--- 7
										   " IVALCUR,"+          //--- 8
										   " JURONOFF,"+         //--- 9
										   " K_TOIZAKS,"+        //--- 10
										   " K_VALBAS,"+         //--- 11
										   " LAST_VERSI,"+       //--- 12
										   " LEVEL,"+            //--- 13
										   " NAKT,"+             //--- 14
										   " NCONT,"+            //--- 15
										   " NDS,"+              //--- 16
										   " NDSPRL,"+           //--- 17
										   " NINK,"+             //--- 18
										   " NONK,"+             //--- 19
										   " NPROD,"+            //--- 20
										   " NPRODPRL,"+         //--- 21
										   " NPV_1,"+            //--- 22
										   " NPV_2,"+            //--- 23
										   " NPV_3,"+            //--- 24
										   " NPV_4,"+            //--- 25
										   " NPV_5,"+            //--- 26
										   " NPVP_1,"+           //--- 27
										   " NPVP_2,"+           //--- 28
										   " NPVP_3,"+           //--- 29
										   " NPVP_4,"+           //--- 30
										   " NPVP_5,"+           //--- 31
										   " NSCF,"+             //--- 32
										   " NSCFI,"+            //--- 33
										   " NSCFO,"+            //--- 34
										   " NSCFPL,"+           //--- 35
										   " NSCH,"+             //--- 36
										   " NTAMD_SET,"+        //--- 37
										   " NTAMDPER_SET,"+     //--- 38
										   " NTZAK,"+            //--- 39
										   " NTZAKI,"+           //--- 40
										   " NZN,"+              //--- 41
										   " PROIZV_SET,"+       //--- 42
										   " PROIZVPER_SET,"+    //--- 43
										   " SCLSCODE,"+         //--- 44 Уник.код.
										   " TYPEOUT,"+          //--- 45
										   " VALTGLOB,"+         //--- 46
										   " VALUT_1,"+          //--- 47
										   " VALUT_2,"+          //--- 48
										   " VALUT_3,"+          //--- 49
										   " VALUT_4,"+          //--- 50
										   " VALUT_5)"+          //--- 51
					 					   " SELECT CATEGOR_TOVZAKS,"+ //--- 1
										   " DATEPRL,"+                //--- 2
										   " '"+sqlStr(lfm_Firm.trim())+"',"+  //--- 3
										   " GETSCLAD,"+ // 4
										   " IVALBAS,"+  // 5
										   " IVALBASW,"+ // 6
										   " IVALCTR,"+  // 7
										   " IVALCUR,"+  // 8
										   " JURONOFF,"+ // 9
										   " K_TOIZAKS,"+// 10
										   " K_VALBAS,"+ // 11
										   " LAST_VERSI,"+//--- 12
										   " '"+sqlStr(lfm_Level.trim())+"',"+ //--- 13
										   " '1',"+       //--- 14 NAKT.
										   " '1',"+       //--- 15 NCONT.
										   " NDS,"+       //--- 16
										   " NDSPRL,"+    //--- 17
										   " '1',"+       //--- 18 NINK.
										   " '1',"+       //--- 19 NONK.
										   " NPROD,"+	  //--- 20
										   " NPRODPRL,"+  //--- 21
										   " NPV_1,"+     //--- 22
										   " NPV_2,"+     //--- 23
										   " NPV_3,"+     //--- 24
										   " NPV_4,"+     //--- 25
										   " NPV_5,"+     //--- 26
										   " NPVP_1,"+    //--- 27
										   " NPVP_2,"+	  //--- 28
										   " NPVP_3,"+	  //--- 29
										   " NPVP_4,"+	  //--- 30
										   " NPVP_5,"+	  //--- 31
										   " '1',"+       //--- 32 NSCF.
										   " '1',"+       //--- 33 NSCFI.
										   " '1',"+       //--- 34 NSCFO.
										   " '1',"+       //--- 35 NSCFPL.
										   " '1',"+       //--- 36 NSCH.
										   " NTAMD_SET,"+ //--- 37
										   " NTAMDPER_SET,"+//--- 38
										   " '1',"+       //--- 39 NTZAK.
										   " '1',"+       //--- 40 NTZAKI.
										   " '1',"+       //--- 41 NZN.
										   " PROIZV_SET,"+//--- 42
										   " PROIZVPER_SET,"+//--- 43
										   " CAST (NEXT VALUE FOR SQ_SCLADSET AS CHAR(15)),"+ // 44 Уник.код.
										   " TYPEOUT,"+  // 45
										   " VALTGLOB,"+ // 46
										   " VALUT_1,"+  // 47
										   " VALUT_2,"+  // 48
										   " VALUT_3,"+  // 49
										   " VALUT_4,"+  // 50
										   " VALUT_5 FROM ScladSet FETCH FIRST 1 ROW ONLY ");
				    			if (stmt12 != null) { stmt12.close(); }
							}
							if ( (lfm_KaTypeFr==0) && (KaTypeFr_old==1) ) {
								//--- Если адресат прекращает существовать, то.
			  					//--- Удаляем строки в UsFirms и собственно UsLevs, UsMenu, ScladSet.
								stmt13 = con.createStatement();
      							// UsFirms rows are matched on the record key, while the tables
      							// below are matched on Firm.
      							stmt13.executeUpdate("DELETE FROM UsFirms"+
	 								         " WHERE Kacode = '"+sqlStr(lfm_Kacode.trim())+"'");
				    			if (stmt13 != null) { stmt13.close(); }

	 							stmt14= con.createStatement();
      							// UsGrids rows are found through the codes of the UsForms rows, so
      							// they must be deleted while those rows still exist, before
      							// UsForms itself.
      							rs1 = stmt14.executeQuery ("SELECT"+
								           " Usfcode"+
								           " FROM UsForms"+
								           " WHERE Firm = '"+sqlStr(cFirm_old.trim())+"'");
								while (rs1.next()) {
									//--- Удаляем сначала детейлы (грид) к каждой записи предв. формы.
									stmt15= con.createStatement();
      								stmt15.executeUpdate("DELETE FROM UsGrids"+
										             " WHERE Usfcode = '"+sqlStr(rs1.getString(1).trim())+"'");
				    				if (stmt15!= null) { stmt15.close(); }
								}
								if (rs1 != null) { rs1.close(); }
							    if (stmt14 != null) { stmt14.close(); }

	 							stmt16= con.createStatement();
      							stmt16.executeUpdate("DELETE FROM UsForms"+
								             	" WHERE Firm = '"+sqlStr(cFirm_old.trim())+"'");
				    			if (stmt16!= null) { stmt16.close(); }

	 							stmt17= con.createStatement();
      							stmt17.executeUpdate("DELETE FROM UsMenu"+
								         		" WHERE Firm = '"+sqlStr(cFirm_old.trim())+"'");
				    			if (stmt17!= null) { stmt17.close(); }

	 							stmt18= con.createStatement();
      							stmt18.executeUpdate("DELETE FROM UsLevs"+
								            	" WHERE Firm = '"+sqlStr(cFirm_old.trim())+"'");
				    			if (stmt18!= null) { stmt18.close(); }

	 							stmt19= con.createStatement();
      							stmt19.executeUpdate("DELETE FROM ScladSet"+
								            	" WHERE Firm = '"+sqlStr(cFirm_old.trim())+"'");
				    			if (stmt19!= null) { stmt19.close(); }
							}
							// Other users are flagged in ScladSet whenever the addressee flag
							// changed, in either direction.
							stmt20 = con.createStatement();
      						stmt20.executeUpdate("UPDATE UserReq SET"+
										         " ScladSet = 1"+
											     " WHERE Emp_id <> '"+sqlStr(userid.trim())+"' ");
					    		if (stmt20 != null) { stmt20.close(); }
						}
					}

      		}
		    catch (PEdeleteError e) {
	 			if (rs1 != null) { rs1.close(); }
	 			if (stmt1 != null) { stmt1.close(); }
	 			// The return still runs the finally block, which rolls back because retVal then
	 			// contains KAGENTS_ERROR.
	 			sError = "KAGENTS_ERROR";
	 			cErrorMessage  = e.toString();
	 			return;
		    }
			catch (SQLException ex) {
            	  if (ex != null) {
            	  	// Quotes are replaced because these texts are later placed inside a quoted SQL
            	  	// literal, so a message reading can't becomes can-t.
            	  	cSQLState = String.valueOf(ex.getSQLState()).replace('"',':').replace('\'','-');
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
    				// Any collected text makes retVal differ from 00000. A SQLException with state
    				// 23505 gives 23505 followed by its message, and the transaction rolls back.
    				// On success retVal is also the Perr returned.
    				String retVal = cSQLState + cSQLMessage + cError + sError;
            		if (retVal.equalsIgnoreCase("00000")) {
            			con.commit();
            		} else {
            			con.rollback();
            		}
            		con.setAutoCommit(true);
            		// stmtReturn is left open because closing a statement closes its result set,
            		// and rs[0] must stay readable for the caller.
            		stmtReturn = con.createStatement();
            		if (retVal.indexOf("KAGENTS_ERROR")>=0) {
  	  				     // The error row carries the KAGENTS_ERROR code, the SQL state still at
  	  				     // 00000, and the text of the PEdeleteError.
  	  				     rs[0] = stmtReturn.executeQuery("SELECT Perr,"    +
														  " SQLState,"  +
														  " ErrorMessage,"    +
														  " retVal"+
														  " FROM (VALUES('"+
														  sError+"', '"+
														  cSQLState    +"', '"+
														  sqlStr(cErrorMessage)    +"', "+
														  (llRetVal?"1":"0")+
														  ")) AS x(Perr, SQLState, ErrorMessage, retVal)");

					} else {
					  	 // On success Perr is 00000 and code is the new or edited key. retVal is 0
					  	 // only when dropping the addressee flag was refused. On a SQL or other
					  	 // error Perr holds the state and message instead.
					  	 rs[0] = stmtReturn.executeQuery("SELECT Perr,"+
														 " code,"+
														 " retVal"+
														 " FROM (VALUES('"+   retVal+"', "+
														 "'"+ sqlStr(lfm_Kacode) +"', "+
														 (llRetVal?"1":"0")+ ")) AS x(Perr, code, retVal)");
					}
	            	if (con  != null) { con.close(); }
            }
		}

		/** Экранирование одинарных кавычек для строкового литерала SQL. */
		private static String sqlStr(String s) {
			// Doubling single quotes lets any text sit inside a '...' literal, so O'Neil becomes
			// O''Neil. A null input gives null, which string concatenation writes as the text
			// null.
			return (s == null) ? null : s.replace("'", "''");
		}
}

-- Registration of every analit stored procedure (DB2 Java procedures, PARAMETER STYLE JAVA).
-- Each one hands back one result set, rs[0], with Perr "00000" on success.

CREATE PROCEDURE city_del (IN cCitcode_del VARCHAR(254), IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRcity_del.city_del';

CREATE PROCEDURE city_save (IN lfm_Citcode VARCHAR(254), IN lfm_Gorod VARCHAR(254), IN lfm_Gor VARCHAR(254), IN lfm_CodeGor VARCHAR(254),
  IN lfm_Fedcode VARCHAR(254), IN lfm_Level VARCHAR(254), IN lfm_Firm VARCHAR(254), IN lAddRec INTEGER,
  IN userid VARCHAR(254), IN cGorod_old VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRcity_save.city_save';

CREATE PROCEDURE employee_del (IN cEmpcode_del VARCHAR(254), IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRemployee_del.employee_del';

CREATE PROCEDURE employee_save (IN lfm_Empcode VARCHAR(254), IN lfm_Uslcode VARCHAR(254), IN lfm_Employee_id VARCHAR(254), IN lfm_Last_Name VARCHAR(254),
  IN lfm_Title VARCHAR(254), IN lfm_Address VARCHAR(254), IN lfm_City VARCHAR(254), IN lfm_Region VARCHAR(254),
  IN lfm_Country VARCHAR(254), IN lfm_Home_phone VARCHAR(254), IN lfm_Group_id VARCHAR(254), IN lfm_Password VARCHAR(254),
  IN lfm_Notes VARCHAR(254), IN lfm_Photo_file VARCHAR(254), IN lfm_Level VARCHAR(254), IN lfm_Firm VARCHAR(254),
  IN lfm_Used INTEGER, IN lfm_Percode VARCHAR(254), IN lfm_UserConn VARCHAR(254), IN lfm_PswrConn VARCHAR(254),
  IN lAddRec INTEGER, IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRemployee_save.employee_save';

CREATE PROCEDURE endused (IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRendused.endused';

CREATE PROCEDURE fedokr_del (IN cFedcode_del VARCHAR(254), IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRfedokr_del.fedokr_del';

CREATE PROCEDURE fedokr_save (IN lfm_Fedcode VARCHAR(254), IN lfm_FedOkroug VARCHAR(254), IN lfm_Level VARCHAR(254), IN lfm_Firm VARCHAR(254),
  IN lAddRec INTEGER, IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRfedokr_save.fedokr_save';

CREATE PROCEDURE funcmenu_del (IN cMnCode_del VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRfuncmenu_del.funcmenu_del';

CREATE PROCEDURE input_save ()
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRinput_save.input_save';

CREATE PROCEDURE intf_del (IN cFirm VARCHAR(254), IN ccFRMALL VARCHAR(254), IN cUsCode VARCHAR(254), IN paste INTEGER)
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRintf_del.intf_del';

CREATE PROCEDURE intf_paste_1 (IN lfm_FrmCode VARCHAR(254), IN lfm_Uscode VARCHAR(254), IN lfm_UsTop INTEGER, IN lfm_UsLeft INTEGER,
  IN lfm_UsWidth INTEGER, IN lfm_UsHeight INTEGER, IN lfm_UsTabIndex INTEGER, IN lfm_UsFontSize INTEGER,
  IN lfm_UsFontName VARCHAR(254), IN lfm_UsFontBold INTEGER, IN lfm_UsFontItalic INTEGER, IN lfm_UsFontUnderline INTEGER,
  IN lfm_UsForeColor INTEGER, IN lfm_UsBackColor INTEGER, IN lfm_UsDisForeColor INTEGER, IN lfm_UsDisBackColor INTEGER,
  IN lfm_UsVisibleV INTEGER, IN lfm_UsVisibleA INTEGER, IN lfm_UsVisibleE INTEGER, IN lfm_Firm VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRintf_paste_1.intf_paste_1';

CREATE PROCEDURE intf_paste_2 (IN lfm_Usfcode VARCHAR(254), IN lfm_UsLCol_1 INTEGER, IN lfm_UsLCol_2 INTEGER, IN lfm_UsLCol_3 INTEGER,
  IN lfm_UsLCol_4 INTEGER, IN lfm_UsLCol_5 INTEGER, IN lfm_UsLCol_6 INTEGER, IN lfm_UsLCol_7 INTEGER,
  IN lfm_UsLCol_8 INTEGER, IN lfm_UsLCol_9 INTEGER, IN lfm_UsLCol_10 INTEGER, IN lfm_UsLCol_11 INTEGER,
  IN lfm_UsLCol_12 INTEGER, IN lfm_UsWCol_1 INTEGER, IN lfm_UsWCol_2 INTEGER, IN lfm_UsWCol_3 INTEGER,
  IN lfm_UsWCol_4 INTEGER, IN lfm_UsWCol_5 INTEGER, IN lfm_UsWCol_6 INTEGER, IN lfm_UsWCol_7 INTEGER,
  IN lfm_UsWCol_8 INTEGER, IN lfm_UsWCol_9 INTEGER, IN lfm_UsWCol_10 INTEGER, IN lfm_UsWCol_11 INTEGER,
  IN lfm_UsWCol_12 INTEGER, IN lfm_UsOCol_1 INTEGER, IN lfm_UsOCol_2 INTEGER, IN lfm_UsOCol_3 INTEGER,
  IN lfm_UsOCol_4 INTEGER, IN lfm_UsOCol_5 INTEGER, IN lfm_UsOCol_6 INTEGER, IN lfm_UsOCol_7 INTEGER,
  IN lfm_UsOCol_8 INTEGER, IN lfm_UsOCol_9 INTEGER, IN lfm_UsOCol_10 INTEGER, IN lfm_UsOCol_11 INTEGER,
  IN lfm_UsOCol_12 INTEGER)
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRintf_paste_2.intf_paste_2';

CREATE PROCEDURE intf_paste_3 (IN lfm_Uscode VARCHAR(254), IN lfm_MnCode VARCHAR(254), IN lfm_MnVisible INTEGER, IN lfm_Firm VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRintf_paste_3.intf_paste_3';

CREATE PROCEDURE intf_paste_4 (IN lfm_Uscode VARCHAR(254), IN lfm_Frpcode VARCHAR(254), IN lfm_RpVisible INTEGER, IN lfm_Level VARCHAR(254),
  IN lfm_Firm VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRintf_paste_4.intf_paste_4';

CREATE PROCEDURE kagents_del (IN cKacode_del VARCHAR(254), IN iiKaTypeFr INTEGER, IN cFirm VARCHAR(254), IN noUsedDB INTEGER,
  IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRkagents_del.kagents_del';

CREATE PROCEDURE kagents_save (IN lfm_Kacode VARCHAR(254), IN lfm_Namefirm VARCHAR(254), IN lfm_Namefirmc VARCHAR(254), IN lfm_KaTypeFr INTEGER,
  IN lfm_KaTypeCl INTEGER, IN lfm_KaTypePs INTEGER, IN lfm_Gorod VARCHAR(254), IN lfm_Adress VARCHAR(254),
  IN lfm_Telephon VARCHAR(254), IN lfm_Fax VARCHAR(254), IN lfm_Scode VARCHAR(254), IN lfm_iCurCenaPr INTEGER,
  IN lfm_Skidka VARCHAR(254), IN lfm_Nds VARCHAR(254), IN lfm_Pindex VARCHAR(254), IN lfm_Padress VARCHAR(254),
  IN lfm_Kontakt VARCHAR(254), IN lfm_CodeGor VARCHAR(254), IN lfm_Uindex VARCHAR(254), IN lfm_Email VARCHAR(254),
  IN lfm_Director VARCHAR(254), IN lfm_DirPost VARCHAR(254), IN lfm_Glbuhg VARCHAR(254), IN lfm_Citcode VARCHAR(254),
  IN lfm_Ancode VARCHAR(254), IN lfm_ValBas VARCHAR(254), IN lfm_Actual INTEGER, IN lfm_NArx VARCHAR(254),
  IN lfm_Logo_File VARCHAR(254), IN lfm_K_Pr VARCHAR(254), IN lfm_K_TZ VARCHAR(254), IN lfm_Podpic_1 VARCHAR(254),
  IN lfm_Podpic_2 VARCHAR(254), IN lfm_Podpic_3 VARCHAR(254), IN lfm_Ipodpic INTEGER, IN lfm_Level VARCHAR(254),
  IN lfm_Firm VARCHAR(254), IN cNamefirm_old VARCHAR(254), IN TYPEDOC_PE_LOC VARCHAR(254), IN TYPEDOC_PR_LOC VARCHAR(254),
  IN TYPEDOC_RA_LOC VARCHAR(254), IN KaTypeFr_old INTEGER, IN ADMSTID VARCHAR(254), IN noUsedDb INTEGER,
  IN ccFRMALL VARCHAR(254), IN lAddRec INTEGER, IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRkagents_save.kagents_save';

CREATE PROCEDURE kaschets_del (IN cScode_del VARCHAR(254), IN cKacode VARCHAR(254), IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRkaschets_del.kaschets_del';

CREATE PROCEDURE kaschets_save (IN lfm_Scode VARCHAR(254), IN lfm_SchName VARCHAR(254), IN lfm_Kacode VARCHAR(254), IN lfm_Rassch VARCHAR(254),
  IN lfm_Korsch VARCHAR(254), IN lfm_Bank VARCHAR(254), IN lfm_Gorod VARCHAR(254), IN lfm_Bik VARCHAR(254),
  IN lfm_Inn VARCHAR(254), IN lfm_Okohx VARCHAR(254), IN lfm_Okpo VARCHAR(254), IN lfm_Dopoln VARCHAR(254),
  IN lfm_Level VARCHAR(254), IN lfm_Firm VARCHAR(254), IN lfm_Nplat VARCHAR(254), IN lfm_ValBas VARCHAR(254),
  IN lfm_lDefaultSch INTEGER, IN lfm_Ancode VARCHAR(254), IN lfm_Bnkcode VARCHAR(254), IN lfm_Citcode VARCHAR(254),
  IN lfm_Strecode VARCHAR(254), IN lfm_House VARCHAR(254), IN lfm_KPP VARCHAR(254), IN lfm_Active INTEGER,
  IN lfm_DateCh VARCHAR(254), IN lfm_Adress VARCHAR(254), IN lAddRec INTEGER, IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRkaschets_save.kaschets_save';

CREATE PROCEDURE levels_del (IN cLevel_del VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRlevels_del.levels_del';

CREATE PROCEDURE levels_save (IN lfm_Level VARCHAR(254), IN lfm_LevName VARCHAR(254), IN lAddRec INTEGER)
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRlevels_save.levels_save';

CREATE PROCEDURE mainmenu_del (IN cMnCode_del VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRmainmenu_del.mainmenu_del';

CREATE PROCEDURE mainmenu_save (IN lfm_MnCode VARCHAR(254), IN lfm_MnUniq VARCHAR(254), IN lfm_PadName VARCHAR(254), IN lfm_MnPos INTEGER,
  IN lfm_MnBar VARCHAR(254), IN lfm_MnName VARCHAR(254), IN lfm_Parent VARCHAR(254), IN lfm_Image VARCHAR(254),
  IN lfm_Type VARCHAR(254), IN lfm_KeyLabel VARCHAR(254), IN lfm_KeyText VARCHAR(254), IN lfm_Message VARCHAR(254),
  IN lfm_MnPict VARCHAR(254), IN lfm_Proc VARCHAR(254), IN lfm_Skip VARCHAR(254), IN lfm_UsCode VARCHAR(254),
  IN lfm_MnVisible INTEGER, IN lfm_MenuType INTEGER, IN lfm_Firm VARCHAR(254), IN usCode_set_form VARCHAR(254),
  IN ADMSTID VARCHAR(254), IN lAddRec INTEGER, IN llParent INTEGER)
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRmainmenu_save.mainmenu_save';

CREATE PROCEDURE prlDate_del (IN iPrld_id_del INTEGER, IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRprlDate_del.prlDate_del';

CREATE PROCEDURE prlDate_save (IN lfm_Prld_id INTEGER, IN lfm_Prld_Date VARCHAR(254), IN lfm_Prld_Kurs VARCHAR(254), IN lfm_Prld_Prim VARCHAR(254),
  IN lAddRec INTEGER, IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRprlDate_save.prlDate_save';

CREATE PROCEDURE prList_clear (IN iPrl_id_del INTEGER, IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRprList_clear.prList_clear';

CREATE PROCEDURE prList_del (IN iPrl_id_del INTEGER, IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRprList_del.prList_del';

CREATE PROCEDURE prList_save (IN lfm_Prl_id INTEGER, IN lfm_Prl_Name VARCHAR(254), IN lfm_Prl_Prim VARCHAR(254), IN lfm_Prl_Dir VARCHAR(254),
  IN lfm_Prl_Kurs VARCHAR(254), IN fileType VARCHAR(254), IN razd VARCHAR(254), IN nStrTop INTEGER,
  IN lastRazd INTEGER, IN l_Proizv INTEGER, IN col_Proizv INTEGER, IN l_Post INTEGER,
  IN col_Post INTEGER, IN l_Art INTEGER, IN col_Art INTEGER, IN l_Name INTEGER,
  IN col_Name INTEGER, IN l_Cena INTEGER, IN col_Cena INTEGER, IN l_Kol INTEGER,
  IN col_Kol INTEGER, IN l_Srok INTEGER, IN col_Srok INTEGER, IN lAddRec INTEGER,
  IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRprList_save.prList_save';

CREATE PROCEDURE prlPost_del (IN iPrlp_id_del INTEGER, IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRprlPost_del.prlPost_del';

CREATE PROCEDURE prlPost_save (IN lfm_Prlp_id INTEGER, IN lfm_Prl_id INTEGER, IN lfm_Prlp_Post VARCHAR(254), IN lfm_Prlp_Post_Name VARCHAR(254),
  IN lfm_Prlp_Prim VARCHAR(254), IN lAddRec INTEGER, IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRprlPost_save.prlPost_save';

CREATE PROCEDURE prls_Clear_Date_All (IN lfm_Date_2 VARCHAR(254), IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRprls_Clear_Date_All.prls_Clear_Date_All';

CREATE PROCEDURE reporta_del (IN cRpcode_del VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRreporta_del.reporta_del';

CREATE PROCEDURE reporta_save (IN lfm_FrName VARCHAR(254), IN lfm_FrVar INTEGER, IN lfm_FrCapt VARCHAR(254), IN lfm_RpCode VARCHAR(254),
  IN lfm_cDosName VARCHAR(254), IN lfm_cFullName VARCHAR(254), IN lfm_cType VARCHAR(254), IN lfm_FuncIni VARCHAR(254),
  IN lfm_FormFilter VARCHAR(254), IN lfm_ParmFilter INTEGER, IN lfm_Primech VARCHAR(254), IN lfm_RpPos INTEGER,
  IN lfm_Uscode VARCHAR(254), IN lfm_RpVisible INTEGER, IN lfm_Level VARCHAR(254), IN lfm_Firm VARCHAR(254),
  IN cccFirmSet VARCHAR(254), IN USCODE_SET_FORM VARCHAR(254), IN ADMSTID VARCHAR(254), IN lAddRec INTEGER)
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRreporta_save.reporta_save';

CREATE PROCEDURE saveuserform (IN lfm_Uscode VARCHAR(254), IN lfm_FormName VARCHAR(254), IN lfm_BaseClass VARCHAR(254), IN lfm_ContName VARCHAR(254),
  IN lfm_UsName VARCHAR(254), IN lfm_UsTop INTEGER, IN lfm_UsLeft INTEGER, IN lfm_UsWidth INTEGER,
  IN lfm_UsHeight INTEGER, IN lfm_UsTabIndex INTEGER, IN lfm_UsVisibleV INTEGER, IN lfm_UsVisibleA INTEGER,
  IN lfm_UsVisibleE INTEGER, IN lfm_UsFontSize INTEGER, IN lfm_UsFontName VARCHAR(254), IN lfm_UsFontBold INTEGER,
  IN lfm_UsFontItalic INTEGER, IN lfm_UsFontUnderline INTEGER, IN lfm_UsForeColor INTEGER, IN lfm_UsBackColor INTEGER,
  IN lfm_UsDisForeColor INTEGER, IN lfm_UsDisBackColor INTEGER, IN lfm_UsLCol_1 INTEGER, IN lfm_UsLCol_2 INTEGER,
  IN lfm_UsLCol_3 INTEGER, IN lfm_UsLCol_4 INTEGER, IN lfm_UsLCol_5 INTEGER, IN lfm_UsLCol_6 INTEGER,
  IN lfm_UsLCol_7 INTEGER, IN lfm_UsLCol_8 INTEGER, IN lfm_UsLCol_9 INTEGER, IN lfm_UsLCol_10 INTEGER,
  IN lfm_UsLCol_11 INTEGER, IN lfm_UsLCol_12 INTEGER, IN lfm_UsWCol_1 INTEGER, IN lfm_UsWCol_2 INTEGER,
  IN lfm_UsWCol_3 INTEGER, IN lfm_UsWCol_4 INTEGER, IN lfm_UsWCol_5 INTEGER, IN lfm_UsWCol_6 INTEGER,
  IN lfm_UsWCol_7 INTEGER, IN lfm_UsWCol_8 INTEGER, IN lfm_UsWCol_9 INTEGER, IN lfm_UsWCol_10 INTEGER,
  IN lfm_UsWCol_11 INTEGER, IN lfm_UsWCol_12 INTEGER, IN lfm_UsOCol_1 INTEGER, IN lfm_UsOCol_2 INTEGER,
  IN lfm_UsOCol_3 INTEGER, IN lfm_UsOCol_4 INTEGER, IN lfm_UsOCol_5 INTEGER, IN lfm_UsOCol_6 INTEGER,
  IN lfm_UsOCol_7 INTEGER, IN lfm_UsOCol_8 INTEGER, IN lfm_UsOCol_9 INTEGER, IN lfm_UsOCol_10 INTEGER,
  IN lfm_UsOCol_11 INTEGER, IN lfm_UsOCol_12 INTEGER, IN lfm_Firm VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRsaveuserform.saveuserform';

CREATE PROCEDURE scladset_del (IN cSclscode_del VARCHAR(254), IN cFirm VARCHAR(254), IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRscladset_del.scladset_del';

CREATE PROCEDURE scladset_save (IN lfm_Valut_1 VARCHAR(254), IN lfm_Valut_2 VARCHAR(254), IN lfm_Valut_3 VARCHAR(254), IN lfm_Valut_4 VARCHAR(254),
  IN lfm_Valut_5 VARCHAR(254), IN lfm_iValBas INTEGER, IN lfm_iValCtr INTEGER, IN lfm_iValBasW INTEGER,
  IN lfm_iValCur INTEGER, IN lfm_ValtGlob INTEGER, IN lfm_GetSclad INTEGER, IN lfm_Nds VARCHAR(254),
  IN lfm_Nink VARCHAR(254), IN lfm_NTZak VARCHAR(254), IN lfm_NTZakI VARCHAR(254), IN lfm_Nonk VARCHAR(254),
  IN lfm_Nsch VARCHAR(254), IN lfm_Nscfi VARCHAR(254), IN lfm_Nscfo VARCHAR(254), IN lfm_NZN VARCHAR(254),
  IN lfm_Level VARCHAR(254), IN lfm_Nprod VARCHAR(254), IN lfm_TypeOut INTEGER, IN lfm_DatePrl VARCHAR(254),
  IN lfm_Last_Versi INTEGER, IN lfm_Firm VARCHAR(254), IN lfm_NprodPrl INTEGER, IN lfm_Npv_1 INTEGER,
  IN lfm_Npv_2 INTEGER, IN lfm_Npv_3 INTEGER, IN lfm_Npv_4 INTEGER, IN lfm_Npv_5 INTEGER,
  IN lfm_JurOnOff INTEGER, IN lfm_Npvp_1 INTEGER, IN lfm_Npvp_2 INTEGER, IN lfm_Npvp_3 INTEGER,
  IN lfm_Npvp_4 INTEGER, IN lfm_Npvp_5 INTEGER, IN lfm_NdsPrl INTEGER, IN lfm_NAkt VARCHAR(254),
  IN lfm_NCont VARCHAR(254), IN lfm_Nscf VARCHAR(254), IN lfm_NscfPl VARCHAR(254), IN lfm_K_ToiZaks VARCHAR(254),
  IN lfm_K_ValBas VARCHAR(254), IN lfm_Categor_TovZaks VARCHAR(254), IN lfm_Ntamd_Set VARCHAR(254), IN lfm_NTamdPer_Set VARCHAR(254),
  IN lfm_Proizv_Set VARCHAR(254), IN lfm_ProizvPer_Set VARCHAR(254), IN lfm_Sclscode VARCHAR(254), IN cFirm VARCHAR(254),
  IN lAddRec INTEGER, IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRscladset_save.scladset_save';

CREATE PROCEDURE startused (IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRstartused.startused';

CREATE PROCEDURE usefirms_save (IN lfm_Kacode VARCHAR(254), IN lfm_Enabled INTEGER, IN USCODE_SET_FORM VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRusefirms_save.usefirms_save';

CREATE PROCEDURE uselevs_del (IN cULcode_del VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRuselevs_del.uselevs_del';

CREATE PROCEDURE uselevs_save (IN lfm_Uscode VARCHAR(254), IN lfm_Level VARCHAR(254), IN lfm_Firm VARCHAR(254), IN lfm_RW INTEGER)
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRuselevs_save.uselevs_save';

CREATE PROCEDURE user_lev_del (IN cUslcode_del VARCHAR(254), IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRuser_lev_del.user_lev_del';

CREATE PROCEDURE user_lev_save (IN lfm_Group_id VARCHAR(254), IN lfm_Description VARCHAR(254), IN lfm_Startup_ac VARCHAR(254), IN lfm_Level VARCHAR(254),
  IN lfm_Firm VARCHAR(254), IN lfm_Uslcode VARCHAR(254), IN lAddRec INTEGER, IN userid VARCHAR(254))
  DYNAMIC RESULT SETS 1 LANGUAGE JAVA PARAMETER STYLE JAVA
  EXTERNAL NAME 'bvs.gus.analit.PRuser_lev_save.user_lev_save';


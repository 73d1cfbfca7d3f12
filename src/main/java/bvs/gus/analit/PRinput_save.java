/*
 * Saves one pending stock-receipt record into table Input as a single transaction. The record is
 * staged in table Pinput_save under the current database user name. When the staged Mode is 1, the
 * call instead checks this machine against an activator file. The staged row is read once into
 * locals; lAddRec then chooses between inserting new Input rows and overwriting the existing one,
 * and a positive iKol_Sclad then merges or splits quantity between Input rows. Edits that change
 * price or attribute fields go to PAScl2.input_change_icena_ex, and UserReq flags are raised for
 * other users. SQL errors and other exceptions become status text; finally commits only when that
 * status is "00000", rolls back otherwise, and returns it through rs[0].
 */
package bvs.gus.analit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import biz.source_code.base64Coder.Base64Coder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds a single static entry point shaped as a Java stored procedure: the ResultSet[] parameter
 * is the slot that carries a result set back to the caller.
 */
public class PRinput_save 
{
    /**
     * rs[0] serves as a scratch result set for the queries inside and finally receives the one-row
     * status query, which is what the caller reads. Status "00000" means committed. Anything else
     * is an SQLSTATE with its message, an exception text, or "11111" from a failed activation
     * check.
     */
    public static void input_save 
    (
        ResultSet[] rs
    ) 
        throws SQLException, Exception
    {     
        // Obtains the connection of the calling SQL session, the way a Java routine running inside
        // the database does; the commit or rollback in finally therefore acts on this session's
        // work.
        Connection con = DriverManager.getConnection("jdbc:default:connection");

        // Twenty statements are opened up front. Most run a single query or update and are closed
        // right after it, and Stmt3 is kept for the status query in finally.
        Statement Stmt1  = con.createStatement();
        Statement Stmt2  = con.createStatement();
        Statement Stmt3  = con.createStatement();
        Statement Stmt4  = con.createStatement();
        Statement Stmt5  = con.createStatement();
        Statement Stmt6  = con.createStatement();
        Statement Stmt7  = con.createStatement();
        Statement Stmt8  = con.createStatement();
        Statement Stmt9  = con.createStatement();
        Statement Stmt10 = con.createStatement();
        Statement Stmt11 = con.createStatement();
        Statement Stmt12 = con.createStatement();
        Statement Stmt13 = con.createStatement();
        Statement Stmt14 = con.createStatement();
        Statement Stmt15 = con.createStatement();
        Statement Stmt16 = con.createStatement();
        Statement Stmt17 = con.createStatement();
        Statement Stmt18 = con.createStatement();
        Statement Stmt19 = con.createStatement();
        Statement Stmt20 = con.createStatement();
        
        // Status parts: Shuher carries the SQLSTATE or the activation verdict, Shuher1 the SQL
        // message and Shuher2 other exception text. Their concatenation must equal "00000" for a
        // commit.
        String Shuher  = "00000";
        String Shuher1 = "";
        String Shuher2 = "";
        
        // ID is replaced by the session user name and then keys every lookup in Pinput_save and
        // Generator.
        String ID                        =  "a";
        String NameScld_cNscl            =  "";
        String NameScld_cLevel           =  "";
        // cNscl and cLevel are assigned and used only when iKol_Sclad is positive; they name the
        // location and level left on the staged row after part of its quantity moves.
        String cNscl                     =  "a";
        String cLevel                    =  "";        
        String Input_cNscl               =  "";
        String Input_cLevel              =  "";
        // Receives the next Generator code when a split-off record has to be inserted.
        String cInpcode_new              =  "";
        String iNpar                     =  "";
        String Proizv                    =  "";
        String Ntamd                     =  "";
        String SerNum                    =  "";       
        String Input_ciNpar              =  "";
        String Input_cProizv             =  "";
        String Input_cNtamd              =  "";
        String Input_cSerNum             =  "";        
        String lfm_Inpcode               =  "";
        String lfm_Inpfcode              =  "";
        String lfm_SerNum1               =  "";
        String lfm_Firm                  =  "";
        String lfm_Level                 =  "";
        String TypeDoc_pe_loc            =  "";
        String TypeDoc_pr_loc            =  "";
        String ScladSet_c_Valut_1        =  "";
        String ScladSet_c_Valut_2        =  "";
        String ScladSet_c_Valut_3        =  "";
        String ScladSet_c_Valut_4        =  "";
        String ScladSet_c_Valut_5        =  "";
        // Compared with NameScld_cNscl to decide whether a new record's remainder gets a blank
        // level.
        String ccSCLALL                  =  "";
        String Where_Clause              =  "";
        
        // These defaults matter when Pinput_save has no row for ID: lAddRec 2 then sends control
        // down the update path, and mode 0 skips the activation check.
        int lAddRec                      =  2;
        // nRecs counts identical rows to merge into; nRecs_1 and nRecs_2 tell whether the staged
        // Inpcode row could be read back.
        int nRecs                        =  0;         
        int nRecs_1                      =  0;
        int nRecs_2                      =  0;
        int ScladSet_c_iValBas           =  0;
        int lfm_TypeTov                  =  0;         
        
        // Input_iKol_1 and Input_iKol_2 receive the staged Input row's quantity, read back after
        // the earlier steps, for comparison with iKol_Sclad.
        double Input_iKol_1              =  0;
        double Input_iKol_2              =  0;
        double iKol                      =  0;
        double iKolsa                    =  0;
        double iKols                     =  0;
        double iKol_Sclad                =  0;
        double iCena                     =  0;
        double Input_ciCena              =  0;
        double Input_cNds                =  0;
        double Input_cNprod              =  0;
        double Input_cAkc                =  0;
        double lfm_Nds                   =  0;
        double lfm_Nprod                 =  0;
        double lfm_Akc                   =  0;
        double lfm_inCena_1              =  0;
        double lfm_inCena_2              =  0;
        double lfm_inCena_3              =  0;
        double lfm_inCena_4              =  0;
        double lfm_inCena_5              =  0;        
        double Input_c_inCena_1          =  0;
        double Input_c_inCena_2          =  0;
        double Input_c_inCena_3          =  0;
        double Input_c_inCena_4          =  0;
        double Input_c_inCena_5          =  0;

        // mode and name come from the staged row. Mode 1 turns the whole call into the activation
        // check, with name as the path of the activator file.
        int       mode  =           0;        
        File      activatorFile  =  null;        
        String    name  =           null;        
        FileReader      fr;
        BufferedReader  br;
        fr   = null;
        br   = null;
        // Results of the three activation comparisons; all three must be true for status "00000".
        boolean ptOK = false;
        boolean msnOK = false;
        boolean hsnOK = false;

        try 
        {      
            // REPEATABLE READ with manual commit keeps everything below in one unit of work, which
            // is ended only by the commit or rollback in finally.
            con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
            con.setAutoCommit(false);
            
            DatabaseMetaData mtdt = con.getMetaData();
            // The database user name doubles as the key of this caller's staging row and Generator
            // counter, so concurrent users each save their own pending record.
            ID = mtdt.getUserName();
                        
            // Reads the staged row with every column cast to a fixed type so that the positional
            // getters below line up: column 1 is lAddRec, 2 is iKol_Sclad, and so on through 49.
            // Mode and Name are then read by label.
            rs[0] = Stmt1.executeQuery 
            (
                    "SELECT INTEGER(lAddRec), DOUBLE(iKol_Sclad), " +
                    "CHAR(NameScld_cNscl,3), CHAR(Input_cNscl,3), " +
                    "DOUBLE(iKol), DOUBLE(iKolsa), DOUBLE(iKols), " +
                    "CHAR(NameScld_cLevel), CHAR(Input_cLevel), " +
                    "DOUBLE(iCena), CHAR(iNpar), " +
                    "CHAR(Proizv), CHAR(Ntamd), CHAR(SerNum), " +
                    "DOUBLE(Input_ciCena), CHAR(Input_ciNpar), " +
                    "CHAR(Input_cProizv), CHAR(Input_cNtamd), " +
                    "CHAR(Input_cSerNum), DOUBLE(Nds), DOUBLE(Nprod), " +
                    "DOUBLE(Akc), DOUBLE(Input_cNds), " +
                    "DOUBLE(Input_cNprod), DOUBLE(Input_cAkc), " +
                    "DOUBLE(lfm_inCena_1), DOUBLE(lfm_inCena_2), " +
                    "DOUBLE(lfm_inCena_3), DOUBLE(lfm_inCena_4), " +
                    "DOUBLE(lfm_inCena_5), " +
                    "DOUBLE(Input_c_inCena_1), DOUBLE(Input_c_inCena_2), " +
                    "DOUBLE(Input_c_inCena_3), DOUBLE(Input_c_inCena_4), " +
                    "DOUBLE(Input_c_inCena_5), CHAR(Inpcode), " +
                    "CHAR(TypeDoc_pe_loc), CHAR(TypeDoc_pr_loc), " +
                    "CHAR(ccSCLALL), " +
                    "CHAR(ScladSet_c_Valut_1), CHAR(ScladSet_c_Valut_2), " +
                    "CHAR(ScladSet_c_Valut_3), CHAR(ScladSet_c_Valut_4), " +
                    "CHAR(ScladSet_c_Valut_5), " +
                    "INTEGER(ScladSet_c_iValBas), INTEGER(TypeTov), " +
                    "CHAR(SerNum1), CHAR(Firm), CHAR(Level), " +
                    "Mode, Name " +
                    "FROM Pinput_save " +
                    "WHERE ID = '" + ID + "' "
            );
            
            // Each row overwrites the locals, so if several rows share the ID the last one read
            // wins; if there are none, the defaults above stay.
            while (rs[0].next()) 
            {
                lAddRec                   =  rs[0].getInt(1);              
                iKol_Sclad                =  rs[0].getDouble(2);
                NameScld_cNscl            =  rs[0].getString(3);
                Input_cNscl               =  rs[0].getString(4);
                iKol                      =  rs[0].getDouble(5);
                iKolsa                    =  rs[0].getDouble(6);
                iKols                     =  rs[0].getDouble(7);
                NameScld_cLevel           =  rs[0].getString(8);
                Input_cLevel              =  rs[0].getString(9);
                iCena                     =  rs[0].getDouble(10);
                iNpar                     =  rs[0].getString(11);
                Proizv                    =  rs[0].getString(12);
                Ntamd                     =  rs[0].getString(13);
                SerNum                    =  rs[0].getString(14);
                Input_ciCena              =  rs[0].getDouble(15);
                Input_ciNpar              =  rs[0].getString(16);
                Input_cProizv             =  rs[0].getString(17);
                Input_cNtamd              =  rs[0].getString(18);
                Input_cSerNum             =  rs[0].getString(19);
                lfm_Nds                   =  rs[0].getDouble(20);
                lfm_Nprod                 =  rs[0].getDouble(21);
                lfm_Akc                   =  rs[0].getDouble(22);
                Input_cNds                =  rs[0].getDouble(23);
                Input_cNprod              =  rs[0].getDouble(24);
                Input_cAkc                =  rs[0].getDouble(25);
                lfm_inCena_1              =  rs[0].getDouble(26);
                lfm_inCena_2              =  rs[0].getDouble(27);
                lfm_inCena_3              =  rs[0].getDouble(28);
                lfm_inCena_4              =  rs[0].getDouble(29);
                lfm_inCena_5              =  rs[0].getDouble(30);
                Input_c_inCena_1          =  rs[0].getDouble(31);
                Input_c_inCena_2          =  rs[0].getDouble(32);
                Input_c_inCena_3          =  rs[0].getDouble(33);
                Input_c_inCena_4          =  rs[0].getDouble(34);
                Input_c_inCena_5          =  rs[0].getDouble(35);
                lfm_Inpcode               =  rs[0].getString(36);                
                TypeDoc_pe_loc            =  rs[0].getString(37);
                TypeDoc_pr_loc            =  rs[0].getString(38);
                ccSCLALL                  =  rs[0].getString(39);
                ScladSet_c_Valut_1        =  rs[0].getString(40);
                ScladSet_c_Valut_2        =  rs[0].getString(41);
                ScladSet_c_Valut_3        =  rs[0].getString(42);
                ScladSet_c_Valut_4        =  rs[0].getString(43);
                ScladSet_c_Valut_5        =  rs[0].getString(44);
                ScladSet_c_iValBas        =  rs[0].getInt(45);
                lfm_TypeTov               =  rs[0].getInt(46);
                // Trimmed because it is spliced into a BIGINT(...) literal in the per-unit insert
                // for TypeTov 2.
                lfm_SerNum1               =  rs[0].getString(47).trim();
                lfm_Firm                  =  rs[0].getString(48);
                lfm_Level                 =  rs[0].getString(49);
                mode                      =  rs[0].getInt("Mode");
                // The activator path is trimmed before it is used as a file name.
                name                      =  rs[0].getString("Name").trim();
            }
                       
            // Only Stmt1 is closed here; rs[0] is simply reassigned by later queries.
            Stmt1.close();

            // Activation check: compare values decrypted from the activator file
            // with this machine's board and drive serial numbers
            if (mode == 1) 
            {
              // The activator file is opened before the two serial probes, although it is read
              // only after both have run. br and fr are closed in finally.
              activatorFile = new File(name);
              fr = new FileReader(activatorFile);
              br = new BufferedReader(fr);

              String msn = "";

              // The first probe writes a VBScript to a temp file. The script asks WMI for
              // Win32_BaseBoard entries and echoes the serial number of the first one only.
              // deleteOnExit removes the file when the JVM ends.
              File fileMsn = File.createTempFile("realhowto",".vbs");
              fileMsn.deleteOnExit();

              FileWriter fwMsn = new FileWriter(fileMsn);
              // pt is the fixed value that the first decrypted field must match.
              String pt = "BVSPL";

              String vbsMsn = "Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n"+
                           "Set colItems = objWMIService.ExecQuery _ \n"+
                           "   (\"Select * from Win32_BaseBoard\") \n"+
                           "For Each objItem in colItems \n"+
                           "    Wscript.Echo objItem.SerialNumber \n"+
                           "    exit for  ' do the first cpu only! \n"+
                           "Next \n";

              fwMsn.write(vbsMsn);
              fwMsn.close();

              // Runs the script through cscript with //NoLogo so that standard output holds only
              // the echoed value. Every output line is appended to msn with no separator.
              Process pMsn = Runtime.getRuntime().exec("cscript //NoLogo " + fileMsn.getPath());
              BufferedReader inputMsn = new BufferedReader(new InputStreamReader(pMsn.getInputStream()));
              String lineMsn=null;
              while((lineMsn=inputMsn.readLine()) != null) 
              {
                  msn += lineMsn;
              }
              inputMsn.close();


              // The second probe does the same for the serial number of drive C, read through
              // FileSystemObject and collected into hsn.
              String hsn = "";

              File fileHsn = File.createTempFile("realhowto",".vbs");
              fileHsn.deleteOnExit();

              FileWriter fwHsn = new FileWriter(fileHsn);

              String vbsHsn = "Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\n"+
                           "Set colDrives = objFSO.Drives\n"+
                           "Set objDrive = colDrives.item(\"C\")\n"+
                           "Wscript.Echo objDrive.SerialNumber";

              fwHsn.write(vbsHsn);
              fwHsn.close();

              Process pHsn = Runtime.getRuntime().exec("cscript //NoLogo " + fileHsn.getPath());
              BufferedReader inputHsn = new BufferedReader(new InputStreamReader(pHsn.getInputStream()));
              String lineHsn=null;
              while((lineHsn=inputHsn.readLine()) != null) 
              {
                  hsn += lineHsn;
              }
              inputHsn.close();



              String s = br.readLine();
              s = br.readLine();
              s = br.readLine();
              s = br.readLine();
              s = br.readLine();
              // The decoded bytes become a DES key. The cipher is set up once in
              // DES/ECB/PKCS5Padding decrypt mode and reused for all three fields.
              byte[] s_bytes = Base64Coder.decodeLines(s);
              SecretKey originalKey = new SecretKeySpec(s_bytes,
                                         0, s_bytes.length, "DES");
              Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
              cipher.init(Cipher.DECRYPT_MODE, originalKey);

              // pt
              s = br.readLine();
              s = br.readLine();
              byte[] bpt = Base64Coder.decodeLines(s);
              byte[] bytes_d_pt = cipher.doFinal(bpt);
              String final_pt = new String(bytes_d_pt, "UTF8");
              // Drops every second character: each pass deletes the character right after position
              // i. With even length, "aXbY" becomes "abY" and then "ab". The same loop thins the
              // msn and hsn fields.
              StringBuffer sb_pt = new StringBuffer(final_pt);
              for(int i=0;i<sb_pt.length();i++)
                sb_pt.deleteCharAt(i+1);
              final_pt = sb_pt.toString();

              // msn
              s = br.readLine();
              s = br.readLine();
              s = br.readLine();
              s = br.readLine();

              s = br.readLine();
              s = br.readLine();
              s = br.readLine();
              s = br.readLine();
              s = br.readLine();
              s = br.readLine();

              s = br.readLine();
              s = br.readLine();
              s = br.readLine();
              s = br.readLine();
              s = br.readLine();
              s = br.readLine();


              // Decoded, decrypted and thinned exactly like the pt field.
              byte[] bm = Base64Coder.decodeLines(s);
              byte[] bytes_d_msn = cipher.doFinal(bm);
              String final_msn = new String(bytes_d_msn, "UTF8");
              StringBuffer sb_msn = new StringBuffer(final_msn);
              for(int i=0;i<sb_msn.length();i++)
                sb_msn.deleteCharAt(i+1);
              final_msn = sb_msn.toString();

              // hsn
              s = br.readLine();
              s = br.readLine();

              s = br.readLine();
              s = br.readLine();

              
              s = br.readLine();
              s = br.readLine();

              byte[] bh = Base64Coder.decodeLines(s);
              byte[] bytes_d_hsn = cipher.doFinal(bh);
              String final_hsn = new String(bytes_d_hsn, "UTF8");
              StringBuffer sb_hsn = new StringBuffer(final_hsn);
              for(int i=0;i<sb_hsn.length();i++)
                sb_hsn.deleteCharAt(i+1);
              final_hsn = sb_hsn.toString();


              // Each pair is compared after trimming, so whitespace around the cscript output or
              // the decrypted text does not matter.
              ptOK = (pt.trim().equals(final_pt.trim()));
              msnOK = (msn.trim().equals(final_msn.trim()));
              hsnOK = (hsn.trim().equals(final_hsn.trim()));


              // Both branches return at once, so mode 1 never changes Input. finally still runs:
              // it commits an empty unit on "00000" or rolls back on "11111", and the verdict
              // reaches the caller as the status row.
              if( ( ptOK ) && ( msnOK ) && ( hsnOK ) ) 
              {
                  Shuher = "00000"; 
                  return;
              }
              else 
              {
                  Shuher = "11111"; 
                  return;
              }             
            }
                   
            // lAddRec 1 means a new record. Any other value, including the default 2 when no
            // staged row exists, takes the overwrite path below.
            if (lAddRec ==1 ) 
            {
                // TypeTov 1 copies the staged row into Input as one record, and TypeTov 2 splits
                // it into one record per unit. Any other value inserts nothing here.
                switch (lfm_TypeTov) 
                {
                    case(1):
                      // Copies the staged row with lArc and lOst set to 0, Outcodep blank,
                      // inCena_n taken from lfm_inCena_n and DateInsert set to now. Inpcode is
                      // whatever the staged row carries.
                      Stmt2.executeUpdate
                      (    
                          "INSERT INTO Input (Inpcode, Inkcode, Nscl, " +
                          "Dateink, Tlcode, Artcode, Postcode, iNpar, " +
                          "Proizv, Ntamd, CurEdi, iKol, iKolsa, iKols, " +
                          "iCena, iCena_2, iCena_3, Prizn, Prim, Level, " +
                          "Accept, Inpfcode, Firm, Npv_1, Npv_2, Npv_3, " +
                          "Npv_4, Npv_5, lArc, lOst, Outcodep, SerNum, " +
                          "Nds, Nprod, Akc, inCena_1, inCena_2, inCena_3, " +
                          "inCena_4, inCena_5, DateInsert, rKol) " +
                          
                          "SELECT Inpcode, Inkcode, Nscl, " +
                          "Dateink, Tlcode, Artcode, Postcode, iNpar, " +
                          "Proizv, Ntamd, CurEdi, iKol, iKolsa, iKols, " +
                          "iCena, iCena_2, iCena_3, Prizn, Prim, Level, " +
                          "Accept, Inpfcode, Firm, Npv_1, Npv_2, Npv_3, " +
                          "Npv_4, Npv_5, 0 AS lArc, 0 AS lOst," +
                          "' ' AS Outcodep, SerNum, " +
                          "Nds, Nprod, Akc, " +
                          "lfm_inCena_1, lfm_inCena_2, lfm_inCena_3, " +
                          "lfm_inCena_4, lfm_inCena_5, " +
                          "CURRENT TIMESTAMP, rKol " +
                          "FROM Pinput_save WHERE ID = '"+ ID +"' "
                      );
                      Stmt2.close();
                    break;   

                    case(2):
                      
                      // The staged quantity becomes the number of records, and each record then
                      // gets quantity 1. iKol stays 1 afterwards, and that is the value the
                      // iKol_Sclad arithmetic further down would subtract from.
                      double N_Input = iKol; // Кол-во оприходований
                      
                      iKol  = 1;
                      iKols = 1;
                      iKolsa = 1;

                      // N_Input is a double, so a count such as 2.5 gives two passes and any value
                      // below 1 gives none.
                      for (int i = 1; i <= N_Input; i++) 
                      {
                          // Reads this user's Generator counter and uses it as both Inpcode and
                          // Inpfcode of the next record. The UPDATE right after advances the
                          // counter by one, so successive passes get successive codes; the read
                          // must come before the increment.
                          rs[0] = Stmt18.executeQuery
                          (    
                              "SELECT CHAR(Unique) " +
                              "FROM Generator WHERE ID = '" + ID +"' "
                          );
                      
                          while (rs[0].next()) 
                          {
                              lfm_Inpcode             = rs[0].getString(1);      
                              lfm_Inpfcode            = lfm_Inpcode;      
                          }  
                      
                          Stmt19.executeUpdate
                          (    
                             "UPDATE Generator " +
                             "SET Unique = CHAR(BIGINT(Unique) + 1) " +
                             "WHERE ID = '" + ID +"' "
                          ); 
                      
                          // SerNum is SerNum1 plus i minus 1, so SerNum1 "1000" with three units
                          // yields 1000, 1001 and 1002. Quantities are rounded to 6 decimals and
                          // cast to DEC(16,6).
                          Stmt20.executeUpdate
                          (    
                              "INSERT INTO Input (Inpcode, Inkcode, Nscl, " +
                              "Dateink, Tlcode, Artcode, Postcode, iNpar, " +
                              "Proizv, Ntamd, CurEdi, iKol, iKolsa, iKols, " +
                              "iCena, iCena_2, iCena_3, Prizn, Prim, Level, " +
                              "Accept, Inpfcode, Firm, Npv_1, Npv_2, Npv_3, " +
                              "Npv_4, Npv_5, lArc, lOst, Outcodep, SerNum, " +
                              "Nds, Nprod, Akc, inCena_1, inCena_2, inCena_3, " +
                              "inCena_4, inCena_5, DateInsert, rKol) " +
                          
                              "SELECT '" + lfm_Inpcode + "' AS Inpcode, Inkcode, Nscl, " +
                              "Dateink, Tlcode, Artcode, Postcode, iNpar, " +
                              "Proizv, Ntamd, " +
                              "CurEdi, DEC(ROUND("+ iKol +",6),16,6) AS iKol, " +
                              "DEC(ROUND("+ iKolsa +",6),16,6) AS iKolsa, " +
                              "DEC(ROUND("+ iKols +",6),16,6) AS iKols, iCena, iCena_2, " +
                              "iCena_3, Prizn, Prim, Level, Accept, " +
                              "'"+ lfm_Inpfcode + "' AS Inpfcode, Firm, Npv_1, Npv_2, Npv_3, " +
                              "Npv_4, Npv_5, 0 AS lArc, 0 AS lOst," +
                              "' ' AS Outcodep, " +
                              "CHAR(BIGINT('" + lfm_SerNum1 +"') + INTEGER("+ i +") - 1) AS SerNum, " +
                              "Nds, Nprod, Akc, " +
                              "lfm_inCena_1, lfm_inCena_2, lfm_inCena_3, " +
                              "lfm_inCena_4, lfm_inCena_5, " +
                              "CURRENT TIMESTAMP, rKol " +
                              "FROM Pinput_save WHERE ID = '"+ ID +"' "
                          );
                      }  

                      // These statements are closed only after the loop, because every pass reuses
                      // them.
                      Stmt18.close();
                      Stmt19.close();
                      Stmt20.close();
                    
                    break;

                    default:
                    break;                    
                }                 
            }            

            else          
            {                      
                // Passes PAjurnal.Input the same row condition the UPDATE uses, with "U" and the
                // routine name. It runs before the UPDATE, so any read it makes of that row sees
                // the old values.
                Where_Clause = "Input.Inpcode = " +
                               "(SELECT Inpcode FROM " +
                               "Pinput_save WHERE ID = '"+ ID +"') ";

                PAjurnal.Input
                (
                    con, Where_Clause, ID, "U", "Input_save"
                ); 
                
                // Overwrites the listed columns of the Input row matching the staged Inpcode with
                // the staged values, inCena_n taken from lfm_inCena_n. Inpcode is set to the value
                // it is matched on, so the key itself does not change.
                Stmt4.executeUpdate
                (
                        "UPDATE Input SET (" +
                        "Inpcode, Inkcode, Nscl, " +
                        "Dateink, Tlcode, Artcode, Postcode, iNpar, " +
                        "Proizv, Ntamd, CurEdi, iKol, iKolsa, iKols, rKol, " +
                        "iCena, iCena_2, iCena_3, Prizn, Prim, Level, " +
                        "Accept, Inpfcode, Firm, Npv_1, Npv_2, Npv_3, " +
                        "Npv_4, Npv_5, SerNum, " +
                        "Nds, Nprod, Akc, " +
                        "inCena_1, inCena_2, inCena_3, inCena_4, " +
                        "inCena_5) = (" +
                        "SELECT " +
                        "Inpcode, Inkcode, Nscl, " +
                        "Dateink, Tlcode, Artcode, Postcode, iNpar, " +
                        "Proizv, Ntamd, CurEdi, iKol, iKolsa, iKols, rKol, " +
                        "iCena, iCena_2, iCena_3, Prizn, Prim, Level, " +
                        "Accept, Inpfcode, Firm, Npv_1, Npv_2, Npv_3, " +
                        "Npv_4, Npv_5, SerNum, " +
                        "Nds, Nprod, Akc, " +
                        "lfm_inCena_1, lfm_inCena_2, lfm_inCena_3, lfm_inCena_4, " +
                        "lfm_inCena_5 FROM Pinput_save " +
                        "WHERE ID = '"+ ID +"') " +
                        "WHERE Input.Inpcode = " +
                        "(SELECT Inpcode FROM Pinput_save " +
                        "WHERE ID = '"+ ID +"') " 
                );
                
                Stmt4.close();
            }
        
            // A positive iKol_Sclad moves that quantity off the staged Input row. It is either
            // merged into an identical existing row or split off into a new record.
            if(iKol_Sclad > 0) 
            {         
                // Chooses the location and level kept by the remainder. A new record uses the
                // NameScld values, with a five-blank level when NameScld_cNscl equals ccSCLALL. An
                // edit uses the Input_c values.
                if (lAddRec ==1) 
                {
                    if(NameScld_cNscl.equals(ccSCLALL)) 
                    {
                        cNscl  = ccSCLALL;
                        cLevel = "     ";
                    }
                    else 
                    {
                        cNscl = NameScld_cNscl;
                        cLevel     = NameScld_cLevel;
                    }
                }
                else 
                {
                    cNscl          = Input_cNscl;
                    cLevel         = Input_cLevel;
                }
                                
                // Counts other Input rows that equal the staged row in every listed attribute,
                // with inCena_n compared against lfm_inCena_n and the staged Inpcode excluded. A
                // count above zero means there is a row to merge into.
                rs[0] = Stmt5.executeQuery
                (
                    "SELECT INTEGER(COUNT(*)) FROM Input " +
                    "WHERE Inkcode = (SELECT Inkcode FROM Pinput_save WHERE ID = '"+ ID +"') " +
                    "AND Nscl = (SELECT Nscl FROM Pinput_save WHERE ID = '"+ ID +"') " +
                    "AND Artcode = (SELECT Artcode FROM Pinput_save WHERE ID = '"+ ID +"') " +
                    "AND Postcode = (SELECT Postcode FROM Pinput_save WHERE ID = '"+ ID +"') " +
                    "AND iNpar = (SELECT iNpar FROM Pinput_save WHERE ID = '"+ ID +"') " +
                    "AND CurEdi = (SELECT CurEdi FROM Pinput_save WHERE ID = '"+ ID +"') " +   
                    "AND iCena = (SELECT iCena FROM Pinput_save WHERE ID = '"+ ID +"') " +
                    "AND iCena_2 = (SELECT iCena_2 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                    "AND iCena_3 = (SELECT iCena_3 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                    "AND Prizn = (SELECT Prizn FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                    "AND Prim = (SELECT Prim FROM Pinput_save WHERE ID = '"+ ID +"') " +  
                    "AND Level = (SELECT Level FROM Pinput_save WHERE ID = '"+ ID +"') " +  
                    "AND Accept = (SELECT Accept FROM Pinput_save WHERE ID = '"+ ID +"') " + 
                    "AND Firm = (SELECT Firm FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                    "AND Proizv = (SELECT Proizv FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                    "AND Ntamd = (SELECT Ntamd FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                    "AND SerNum = (SELECT SerNum FROM Pinput_save WHERE ID = '"+ ID +"') " +                  
                    "AND Nds = (SELECT Nds FROM Pinput_save WHERE ID = '"+ ID +"') " +             
                    "AND Nprod = (SELECT Nprod FROM Pinput_save WHERE ID = '"+ ID +"') " +             
                    "AND Akc = (SELECT Akc FROM Pinput_save WHERE ID = '"+ ID +"') " +             
                    "AND inCena_1 = (SELECT lfm_inCena_1 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                    "AND inCena_2 = (SELECT lfm_inCena_2 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                    "AND inCena_3 = (SELECT lfm_inCena_3 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                    "AND inCena_4 = (SELECT lfm_inCena_4 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                    "AND inCena_5 = (SELECT lfm_inCena_5 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                    "AND Inpcode <> (SELECT Inpcode FROM Pinput_save WHERE ID = '"+ ID +"') "        
                );

                while (rs[0].next()) 
                {
                    // COUNT(*) yields exactly one row, so nRecs ends up holding that count.
                    nRecs = rs[0].getInt(1);
                }
                
                Stmt5.close();
     
                if (nRecs > 0) 
                {
                    // The same condition as the count above, handed to PAjurnal.Input with "U"
                    // before the merge changes the matching rows.
                    Where_Clause = "Inkcode = (SELECT Inkcode FROM Pinput_save WHERE ID = '" + ID +"') " +
                                   "AND Nscl = (SELECT Nscl FROM Pinput_save WHERE ID = '"+ ID +"') " +
                                   "AND Artcode = (SELECT Artcode FROM Pinput_save WHERE ID = '"+ ID +"') " +
                                   "AND Postcode = (SELECT Postcode FROM Pinput_save WHERE ID = '"+ ID +"') " +
                                   "AND iNpar = (SELECT iNpar FROM Pinput_save WHERE ID = '"+ ID +"') " +
                                   "AND CurEdi = (SELECT CurEdi FROM Pinput_save WHERE ID = '"+ ID +"') " +   
                                   "AND iCena = (SELECT iCena FROM Pinput_save WHERE ID = '"+ ID +"') " +
                                   "AND iCena_2 = (SELECT iCena_2 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                                   "AND iCena_3 = (SELECT iCena_3 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                                   "AND Prizn = (SELECT Prizn FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                                   "AND Prim = (SELECT Prim FROM Pinput_save WHERE ID = '"+ ID +"') " +  
                                   "AND Level = (SELECT Level FROM Pinput_save WHERE ID = '"+ ID +"') " +  
                                   "AND Accept = (SELECT Accept FROM Pinput_save WHERE ID = '"+ ID +"') " + 
                                   "AND Firm = (SELECT Firm FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                                   "AND Proizv = (SELECT Proizv FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                                   "AND Ntamd = (SELECT Ntamd FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                                   "AND SerNum = (SELECT SerNum FROM Pinput_save WHERE ID = '"+ ID +"') " +                  
                                   "AND Nds = (SELECT Nds FROM Pinput_save WHERE ID = '"+ ID +"') " +             
                                   "AND Nprod = (SELECT Nprod FROM Pinput_save WHERE ID = '"+ ID +"') " +             
                                   "AND Akc = (SELECT Akc FROM Pinput_save WHERE ID = '"+ ID +"') " +             
                                   "AND inCena_1 = (SELECT lfm_inCena_1 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                                   "AND inCena_2 = (SELECT lfm_inCena_2 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                                   "AND inCena_3 = (SELECT lfm_inCena_3 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                                   "AND inCena_4 = (SELECT lfm_inCena_4 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                                   "AND inCena_5 = (SELECT lfm_inCena_5 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                                   "AND Inpcode <> (SELECT Inpcode FROM Pinput_save WHERE ID = '"+ ID +"') ";
                    
                    PAjurnal.Input
                    (
                       con, Where_Clause, ID, "U", "Input_save"
                    ); 
                    
                    // Adds iKol_Sclad, rounded to 6 decimals, to iKol, iKolsa and iKols of the
                    // matching rows. If several rows match, each receives the full amount.
                    Stmt6.executeUpdate
                    (
                       "UPDATE Input SET iKol = iKol + DEC(ROUND(" + iKol_Sclad +",6),16,6), " +                 
                       "iKolsa = iKolsa + DEC(ROUND("+ iKol_Sclad +",6),16,6), " + 
                       "iKols = iKols + DEC(ROUND(" + iKol_Sclad + ",6),16,6) " + 
                       "WHERE Inkcode = (SELECT Inkcode FROM Pinput_save WHERE ID = '"+ ID +"') " +
                       "AND Nscl = (SELECT Nscl FROM Pinput_save WHERE ID = '"+ ID +"') " +
                       "AND Artcode = (SELECT Artcode FROM Pinput_save WHERE ID = '"+ ID +"') " +
                       "AND Postcode = (SELECT Postcode FROM Pinput_save WHERE ID = '"+ ID +"') " +
                       "AND iNpar = (SELECT iNpar FROM Pinput_save WHERE ID = '"+ ID +"') " +
                       "AND CurEdi = (SELECT CurEdi FROM Pinput_save WHERE ID = '"+ ID +"') " +   
                       "AND iCena = (SELECT iCena FROM Pinput_save WHERE ID = '"+ ID +"') " +
                       "AND iCena_2 = (SELECT iCena_2 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                       "AND iCena_3 = (SELECT iCena_3 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                       "AND Prizn = (SELECT Prizn FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                       "AND Prim = (SELECT Prim FROM Pinput_save WHERE ID = '"+ ID +"') " +  
                       "AND Level = (SELECT Level FROM Pinput_save WHERE ID = '"+ ID +"') " +  
                       "AND Accept = (SELECT Accept FROM Pinput_save WHERE ID = '"+ ID +"') " + 
                       "AND Firm = (SELECT Firm FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                       "AND Proizv = (SELECT Proizv FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                       "AND Ntamd = (SELECT Ntamd FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                       "AND SerNum = (SELECT SerNum FROM Pinput_save WHERE ID = '"+ ID +"') " +                  
                       "AND Nds = (SELECT Nds FROM Pinput_save WHERE ID = '"+ ID +"') " +             
                       "AND Nprod = (SELECT Nprod FROM Pinput_save WHERE ID = '"+ ID +"') " +             
                       "AND Akc = (SELECT Akc FROM Pinput_save WHERE ID = '"+ ID +"') " +             
                       "AND inCena_1 = (SELECT lfm_inCena_1 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                       "AND inCena_2 = (SELECT lfm_inCena_2 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                       "AND inCena_3 = (SELECT lfm_inCena_3 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                       "AND inCena_4 = (SELECT lfm_inCena_4 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                       "AND inCena_5 = (SELECT lfm_inCena_5 FROM Pinput_save WHERE ID = '"+ ID +"') " +    
                       "AND Inpcode <> (SELECT Inpcode FROM Pinput_save WHERE ID = '"+ ID +"') "
                    );
                    
                    Stmt6.close();                  

                    // Reads back the staged row's quantity. Grouping by iKol gives one row per
                    // distinct value, and the last one read is kept.
                    rs[0] = Stmt7.executeQuery
                    (
                       "SELECT INTEGER(COUNT(*)), DOUBLE(iKol) AS iKol FROM Input " +
                       "WHERE Inpcode = (SELECT Inpcode FROM Pinput_save WHERE ID = '"+ ID +"') " +
                       "GROUP BY iKol "
                    );
                    
                    while (rs[0].next()) 
                    {
                        nRecs_1   = rs[0].getInt(1);
                        Input_iKol_1 = rs[0].getDouble(2);
                    }
                    
                    Stmt7.close();
                    
                    if (nRecs_1 > 0) 
                    {
                        // Exact double comparison: if the whole quantity moved, the staged row is
                        // journaled with "D" and deleted; otherwise it keeps the remainder.
                        if (Input_iKol_1 == iKol_Sclad) 
                        {
                            Where_Clause = "Inpcode = (SELECT Inpcode FROM Pinput_save WHERE ID = '"+ ID +"') ";
                    
						    PAjurnal.Input
						        (
						           con, Where_Clause, ID, "D", "Input_save"
						        ); 
						        
                            Stmt8.executeUpdate
                            (
                                "DELETE FROM Input " +
                                "WHERE Inpcode = (SELECT Inpcode FROM Pinput_save WHERE ID = '"+ ID +"') "
                            ); 

                            Stmt8.close();
                        }              
                        else 
                        {
						    // Journals the staged row with "U" before its quantities are reduced.
						    Where_Clause = "Inpcode = (SELECT Inpcode FROM Pinput_save WHERE ID = '"+ ID +"') ";
                    
						    PAjurnal.Input
						        (
						           con, Where_Clause, ID, "U", "Input_save"
						        ); 
						        
                            // Moves the staged row to cNscl and cLevel and sets each quantity to
                            // its local value minus iKol_Sclad, so iKol 10 with iKol_Sclad 4
                            // leaves 6. The locals are the values read from Pinput_save, not the
                            // column just re-read.
                            Stmt9.executeUpdate
                            (    
                                "UPDATE Input SET " +
                                "Nscl = '"+ cNscl +"', " +
                                "Level = '"+ cLevel +"', " +
                                "iKol = DEC(ROUND("+ iKol +",6),16,6) - DEC(ROUND(" + iKol_Sclad + ",6),16,6), " +
                                "iKolsa = DEC(ROUND("+ iKolsa +",6),16,6) - DEC(ROUND(" + iKol_Sclad +",6),16,6), " +
                                "iKols = DEC(ROUND("+ iKols +",6),16,6) - DEC(ROUND(" + iKol_Sclad + ",6),16,6) " +
                                "WHERE Inpcode = (SELECT Inpcode FROM Pinput_save " +
                                "WHERE ID = '"+ ID +"') " 
                            );
                            
                            Stmt9.close();
                        } 
                    }                    
                }      
                else 
                {
                    // No identical row exists, so the moved quantity needs a record of its own.
                    // First the staged row's current quantity is read back, as in the merge case.
                    rs[0] = Stmt10.executeQuery
                    (
                       "SELECT INTEGER(COUNT(*)), DOUBLE(iKol) AS iKol FROM Input " +
                       "WHERE Inpcode = (SELECT Inpcode FROM Pinput_save WHERE ID = '"+ ID +"') " +
                       "GROUP BY iKol "
                    );
                    
                    while (rs[0].next()) 
                    {
                        nRecs_2   = rs[0].getInt(1);
                        Input_iKol_2 = rs[0].getDouble(2);
                    }
                    
                    Stmt10.close();
                    
                    if (nRecs_2 > 0) 
                    {
                        // If the whole quantity moves, the staged row is not split; only its Nscl
                        // and Level are set from the staged values.
                        if (Input_iKol_2 == iKol_Sclad) 
                        {
						    Where_Clause = "Inpcode = (SELECT Inpcode FROM Pinput_save WHERE ID = '"+ ID +"') ";
                    
						    PAjurnal.Input
						        (
						           con, Where_Clause, ID, "U", "Input_save"
						        ); 
						        
                            Stmt11.executeUpdate
                            (    
                                "UPDATE Input SET " +
                                "Nscl = (SELECT Nscl FROM Pinput_save WHERE ID = '"+ ID +"'), " +
                                "Level = (SELECT Level FROM Pinput_save WHERE ID = '"+ ID +"') " +
                                "WHERE Inpcode = (SELECT Inpcode FROM Pinput_save WHERE ID = '"+ ID +"') "
                            );

                            Stmt11.close();
                        }              
                        
                        else 
                        {
						    Where_Clause = "Inpcode = (SELECT Inpcode FROM Pinput_save WHERE ID = '"+ ID +"') ";
                    
						    PAjurnal.Input
						        (
						           con, Where_Clause, ID, "U", "Input_save"
						        ); 
						    
                            // Otherwise the staged row keeps the remainder at cNscl and cLevel,
                            // reduced by iKol_Sclad as in the merge case.
                            Stmt12.executeUpdate
                            (    
                                "UPDATE Input SET " +
                                "Nscl = '" + cNscl + "', " +
                                "Level = '" + cLevel + "', " +
                                "iKol = DEC(ROUND("+ iKol +",6),16,6) - DEC(ROUND(" + iKol_Sclad + ",6),16,6), " +
                                "iKolsa = DEC(ROUND("+ iKolsa +",6),16,6) - DEC(ROUND(" + iKol_Sclad +",6),16,6), " +
                                "iKols = DEC(ROUND("+ iKols +",6),16,6) - DEC(ROUND(" + iKol_Sclad + ",6),16,6) " +
                                "WHERE Inpcode = (SELECT Inpcode FROM Pinput_save " +
                                "WHERE ID = '"+ ID +"') " 
                            );

                            Stmt12.close();

                            // Takes the next code from Generator and then advances the counter, as
                            // in the per-unit insert, to key the split-off record.
                            rs[0] = Stmt13.executeQuery
                            (    
                                "SELECT CHAR(Unique) " +
                                "FROM Generator WHERE ID = '" + ID +"' "
                            );
                            
                            while (rs[0].next()) 
                            {
                                cInpcode_new     = rs[0].getString(1);      
                            }  
                            
                            Stmt13.close();
                            
                            Stmt14.executeUpdate
                            (    
                               "UPDATE Generator " +
                               "SET Unique = CHAR(BIGINT(Unique) + 1) " +
                               "WHERE ID = '" + ID +"' "
                            ); 
                            
                            Stmt14.close();
                                      

                            // Inserts the split-off record with iKol_Sclad in all three quantity
                            // columns and Nscl and Level from the staged row. The new code serves
                            // as both Inpcode and Inpfcode. rKol is not listed, so that column
                            // gets its default.
                            Stmt15.executeUpdate
                            (    
                                "INSERT INTO Input (Inpcode, Inkcode, Nscl, " +
                                "Dateink, Tlcode, Artcode, Postcode, iNpar, " +
                                "Proizv, Ntamd, CurEdi, iKol, iKolsa, iKols, " +
                                "iCena, iCena_2, iCena_3, Prizn, Prim, Level, " +
                                "Accept, Inpfcode, Firm, Npv_1, Npv_2, Npv_3, " +
                                "Npv_4, Npv_5, lArc, lOst, Outcodep, SerNum, " +
                                "Nds, Nprod, Akc, inCena_1, inCena_2, inCena_3, " +
                                "inCena_4, inCena_5, DateInsert) " +
                                
                                "SELECT '"+ cInpcode_new + "' AS Inpcode, " +
                                "Inkcode, Nscl, Dateink, Tlcode, Artcode, " +
                                "Postcode, iNpar, Proizv, Ntamd, " +
                                "CurEdi, iKol_Sclad, iKol_Sclad, " +
                                "iKol_Sclad, iCena, iCena_2, iCena_3, " +
                                "Prizn, Prim, Level, Accept, " +
                                "'" + cInpcode_new + "' AS Inpfcode, " +
                                "Firm, Npv_1, Npv_2, Npv_3, " +
                                "Npv_4, Npv_5, 0 AS lArc, 0 AS lOst, " +
                                "' ' AS Outcodep, SerNum, " +
                                "Nds, Nprod, Akc, " +
                                "lfm_inCena_1, lfm_inCena_2, lfm_inCena_3, " +
                                "lfm_inCena_4, lfm_inCena_5, CURRENT TIMESTAMP " +
                                "FROM Pinput_save " +
                                "WHERE ID = '"+ ID +"' "
                            );
                            
                            Stmt15.close();
                        } 
                    }                    
                }    
            }    
            
            // For an edit, each staged value is compared with its Input_c counterpart, strings by
            // equals and doubles exactly, so any difference in a listed field counts. The outer if
            // has no braces: its body is the inner test on iKol_Sclad, so the PAScl2 call runs
            // only when a field changed and no quantity was moved.
            if ( (lAddRec != 1) &&
                 (
                   (iCena != Input_ciCena) ||
                   (!iNpar.equals(Input_ciNpar)) ||
                   (!Proizv.equals(Input_cProizv)) ||
                   (!Ntamd.equals(Input_cNtamd)) ||
                   (!SerNum.equals(Input_cSerNum)) ||                   
                   (lfm_Nds != Input_cNds) ||
                   (lfm_Nprod != Input_cNprod) ||
                   (lfm_Akc != Input_cAkc) ||
                   (lfm_inCena_1 != Input_c_inCena_1) ||
                   (lfm_inCena_2 != Input_c_inCena_2) ||
                   (lfm_inCena_3 != Input_c_inCena_3) ||
                   (lfm_inCena_4 != Input_c_inCena_4) ||
                   (lfm_inCena_5 != Input_c_inCena_5)
                 )
               )
                     
               if (iKol_Sclad <= 0)
                  PAScl2.input_change_icena_ex
                  (
                    lfm_Inpcode,
                    iCena,
                    iNpar,
                    Proizv,
                    Ntamd,
                    SerNum,
                    lfm_Nds,
                    lfm_Nprod,
                    lfm_Akc,
                    lfm_inCena_1,
                    lfm_inCena_2,
                    lfm_inCena_3,
                    lfm_inCena_4,
                    lfm_inCena_5,
                    TypeDoc_pe_loc,
                    TypeDoc_pr_loc,
                    con,
                    ScladSet_c_Valut_1,
                    ScladSet_c_Valut_2,
                    ScladSet_c_Valut_3,
                    ScladSet_c_Valut_4,
                    ScladSet_c_Valut_5,
                    ScladSet_c_iValBas,
                    ID,
                    lfm_Firm,
                    lfm_Level
                  );                    

            // Sets the Input flag in UserReq for every user whose Emp_id differs from the staged
            // Userid. It runs whenever control reaches this point, for new records as well as
            // edits.
            Stmt16.executeUpdate
            (    
                "UPDATE UserReq SET Input = 1 " + 
                "WHERE Emp_id <> (SELECT Userid FROM " +
                "Pinput_save WHERE ID = '" + ID + "') "
            );  
            
            Stmt16.close();
            
            // The same change test as above. On a changed edit with no quantity moved, four
            // UserReq flags are raised instead of one.
            if ( (lAddRec != 1) &&
                 (
                   (iCena != Input_ciCena) ||
                   (!iNpar.equals(Input_ciNpar)) ||
                   (!Proizv.equals(Input_cProizv)) ||
                   (!Ntamd.equals(Input_cNtamd)) ||
                   (!SerNum.equals(Input_cSerNum)) ||                   
                   (lfm_Nds != Input_cNds) ||
                   (lfm_Nprod != Input_cNprod) ||
                   (lfm_Akc != Input_cAkc) ||
                   (lfm_inCena_1 != Input_c_inCena_1) ||
                   (lfm_inCena_2 != Input_c_inCena_2) ||
                   (lfm_inCena_3 != Input_c_inCena_3) ||
                   (lfm_inCena_4 != Input_c_inCena_4) ||
                   (lfm_inCena_5 != Input_c_inCena_5)
                 )
               )           
               if (iKol_Sclad <= 0)
               {
                 // Sets Input, Inakld, Onakld and Output to 1 for every user other than the staged
                 // Userid.
                 Stmt17.executeUpdate
                 (    
                     "UPDATE UserReq SET (Input,Inakld,Onakld,Output) = (1,1,1,1) " + 
                     "WHERE Emp_id <> (SELECT Userid FROM " +
                     "Pinput_save WHERE ID = '" + ID + "') "
                 );  
            
                  Stmt17.close();
               }
                 

       }
       catch ( SQLException ex ) 
       {
           if (ex == null) 
              {                 
                 return;                
              }

           // The SQLSTATE and message are stored with double quotes turned into ':' and single
           // quotes into '-', because both are spliced into string literals of the status query in
           // finally. A message "can't" becomes "can-t". String.valueOf turns a null state or
           // message into "null".
           Shuher                     = String.valueOf(ex.getSQLState()).replace('"',':').replace('\'','-');           
           Shuher1                    = String.valueOf(ex.getMessage()).replace('"',':').replace('\'','-');                      
       }
       
       catch ( Exception ex ) 
       {
           if (ex == null) 
              {                 
                 return;                
              }        
           
           // Any other exception, such as a failed file read, cscript call or decryption, is
           // stored as its toString with the same quote replacement.
           Shuher2 = ex.toString().replace('"',':').replace('\'','-');        
       }      
       
       finally 
       {
          // On success the parts keep their starting values "00000", "" and "", so RetVal is
          // "00000". A caught error changes Shuher or adds text, which forces the rollback.
          String RetVal=Shuher+Shuher1+Shuher2;

          if (RetVal.equalsIgnoreCase("00000"))
             con.commit();
          else
             con.rollback();

          // Autocommit is restored before the status query, so that query runs outside the unit of
          // work just ended.
          con.setAutoCommit(true);

          // Builds a one-row, one-column result Perr from the three parts joined with CONCAT. This
          // is the result set left in rs[0] for the caller.
          rs[0] = Stmt3.executeQuery
                  (
                    "SELECT Perr FROM " +
                    "(VALUES('"+Shuher+"' CONCAT '"+Shuher1+"' CONCAT '"+Shuher2+"')) AS x(Perr)"
                  );


          // Closes the session connection, then the activator file reader if the activation branch
          // opened it.
          if ( con != null )
            { 
               con.close();
            }
          if ( br != null   )
             br.close();
          if ( fr != null  )
             br.close();          
       }
   }
}

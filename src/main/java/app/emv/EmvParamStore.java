/*
 * Stores EMV kernel parameter sets, each in its own file named by a KernelPaths constant, as lines
 * of hex text, and keeps one in-memory list of those lines per file. The constructor loads each
 * file into its list, or creates the file if it is missing. When its list is empty, each getter
 * builds hard-coded defaults, writes them to the file as one hex line and returns them without
 * adding that line to the list; otherwise the getter parses the cached lines into a new object.
 * Each setter replaces both file and list with the single hex line of the object's built bytes, so
 * later getters parse it instead of rebuilding. The reset methods either clear a list and delete
 * its file, or save one default entry and then call the native kernel to clear its table.
 */
package app.emv;

import android.os.Environment;


import app.emv2.AidList;
import app.emv2.AidParameter;
import app.emv2.AidParameterList;
import app.emv2.AmexParameter;
import app.emv2.ConfigKernel;
import app.emv2.ContactlessParam;
import app.emv2.DiscoverParameter;
import app.emv2.EmvAidConfig;
import app.emv2.EmvConfig;
import app.emv2.EmvTermConfig;
import app.emv2.MastrtParameter;
import app.emv2.MirParameter;
import app.emv2.ProfileEntry;
import app.emv2.ProfileList;
import app.emv2.QpbocConfig;
import app.emv2.QvsdcParameter;
import app.emv2.RiskParam;
import app.emv2.RuPayParameter;
import app.emv2.RuPayServicesParam;
import app.emv2.TerminalInfo;
import app.emv2.TlvPair;
import app.emv2.TlvPairList;
import app.emv2.TlvValue;

import app.payment.CapabilityConfig;

import app.pos.device.FileUtils;
import app.util.HexUtil;

import com.bw.jni.BwKernel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Each parameter set is kept as a hex line in its own file; defaults are written on first read.
public class EmvParamStore implements KernelPaths {
    /**
     * Set lazily by getInstance. It is public and not final, so other code can replace it; once it
     * is null again, the next getInstance builds a new store that rereads all fourteen files.
     */
    public static EmvParamStore instance;

    /**
     * These lists mirror the files line by line as hex strings. After a setter, a list holds
     * exactly one line. A getter that writes defaults leaves its list empty, so an empty list
     * keeps sending that getter down the default path, which rebuilds and rewrites the file on
     * every call until the matching setter runs.
     */
    public List<String> terminalConfigs = new ArrayList<>();
    public List<String> deviceConfigs = new ArrayList<>();
    public List<String> aidLists = new ArrayList<>();
    public List<String> capkLists = new ArrayList<>();
    public List<String> exceptionLists = new ArrayList<>();
    public List<String> tacLists = new ArrayList<>();
    public List<String> paypassParams = new ArrayList<>();
    public List<String> processParams = new ArrayList<>();
    public List<String> kernelParams = new ArrayList<>();
    public List<String> ctlessParams = new ArrayList<>();
    public List<String> emvTlvParams = new ArrayList<>();
    public List<String> outcomeParams = new ArrayList<>();
    public List<String> drlParams = new ArrayList<>();
    public List<String> txnParams = new ArrayList<>();

    /**
     * Each file's lines are loaded into its cache; a missing file is created and its cache stays
     * empty. Pairs: qvsdcFile→kernelParams, quicsFile→processParams,
     * amexFile→paypassParams, mastrtFile→ctlessParams, discoverFile→emvTlvParams,
     * mirFile→outcomeParams, rupayFile→drlParams, terminalFile→terminalConfigs,
     * configFile→deviceConfigs, aidFile→aidLists, capkFile→capkLists,
     * rkiFile→exceptionLists, expFile→tacLists, pureFile→txnParams.
     */
    public EmvParamStore() {
        // The fourteen checks are independent, so their order does not matter. When a file exists,
        // the field is pointed at the list that readList returns, replacing the empty list created
        // at declaration; a newly created file leaves that empty list in place.
        if (ParamFile.exists(qvsdcFile)) {
            kernelParams = ParamFile.readList(qvsdcFile);
        } else {
            ParamFile.create(qvsdcFile);
        }
        if (ParamFile.exists(quicsFile)) {
            processParams = ParamFile.readList(quicsFile);
        } else {
            ParamFile.create(quicsFile);
        }
        if (ParamFile.exists(amexFile)) {
            paypassParams = ParamFile.readList(amexFile);
        } else {
            ParamFile.create(amexFile);
        }
        if (ParamFile.exists(mastrtFile)) {
            ctlessParams = ParamFile.readList(mastrtFile);
        } else {
            ParamFile.create(mastrtFile);
        }
        if (ParamFile.exists(discoverFile)) {
            emvTlvParams = ParamFile.readList(discoverFile);
        } else {
            ParamFile.create(discoverFile);
        }
        if (ParamFile.exists(mirFile)) {
            outcomeParams = ParamFile.readList(mirFile);
        } else {
            ParamFile.create(mirFile);
        }
        if (ParamFile.exists(rupayFile)) {
            drlParams = ParamFile.readList(rupayFile);
        } else {
            ParamFile.create(rupayFile);
        }
        if (ParamFile.exists(terminalFile)) {
            terminalConfigs = ParamFile.readList(terminalFile);
        } else {
            ParamFile.create(terminalFile);
        }
        if (ParamFile.exists(configFile)) {
            deviceConfigs = ParamFile.readList(configFile);
        } else {
            ParamFile.create(configFile);
        }
        if (ParamFile.exists(aidFile)) {
            aidLists = ParamFile.readList(aidFile);
        } else {
            ParamFile.create(aidFile);
        }
        if (ParamFile.exists(capkFile)) {
            capkLists = ParamFile.readList(capkFile);
        } else {
            ParamFile.create(capkFile);
        }
        if (ParamFile.exists(rkiFile)) {
            exceptionLists = ParamFile.readList(rkiFile);
        } else {
            ParamFile.create(rkiFile);
        }
        if (ParamFile.exists(expFile)) {
            tacLists = ParamFile.readList(expFile);
        } else {
            ParamFile.create(expFile);
        }
        // The last pair returns early instead of using an else branch; the effect is the same as
        // for the other pairs.
        if (ParamFile.exists(pureFile)) {
            txnParams = ParamFile.readList(pureFile);
            return;
        }
        ParamFile.create(pureFile);
    }

    /**
     * Run this before the first getInstance, so the store reads files that are already in the new
     * directory. Both the target under the app path and the source under external storage end in
     * /EmvParam/.
     */
    public static void migrateParamDir() {
        String path = CapabilityConfig.getInstance().getAppPath() + "/EmvParam/";
        String oldPath = Environment.getExternalStorageDirectory() + "/EmvParam/";
        File dir = new File(path);
        // The move happens only on the call that first creates the app-path directory. After that
        // the directory exists, so later calls do nothing, even if the old directory still exists
        // or has reappeared.
        if (!dir.exists()) {
            // The destination is created before the move, so moveDirectory is given a destination
            // that already exists and is empty.
            dir.mkdirs();
            if (new File(oldPath).exists()) {
                try {
                    FileUtils.moveDirectory(oldPath, path);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The first call constructs the store, which reads or creates every parameter file. Every
     * later call returns that same object, so all callers share the same cache lists.
     */
    public static EmvParamStore getInstance() {
        if (instance == null) {
            instance = new EmvParamStore();
        }
        return instance;
    }

    /**
     * Resets the key list to a single entry, the same values as the first entry getTagList builds
     * by default. It saves the list through setTagList, which replaces both capkFile and
     * capkLists, and then asks the native kernel to clear its key table. Always returns 0.
     */
    @Override
    public int getLength() {
        AidList list = new AidList();
        ContactlessParam data = new ContactlessParam("A000000333", "80", "CCDBA686E2EFB84CE2EA01209EEB53BEF21AB6D353274FF8391D7035D76E2156CAEDD07510E07DAFCACABB7CCB0950BA2F0A3CEC313C52EE6CD09EF00401A3D6CC5F68CA5FCD0AC6132141FAFD1CFA36A2692D02DDC27EDA4CD5BEA6FF21913B513CE78BF33E6877AA5B605BC69A534F3777CBED6376BA649C72516A7E16AF85", "010001", "A5E44BB0E1FA4F96A11709186670D0835057D35E");
        list.aids.add(data);
        // setTagList runs before ClearCapkFun, so the file and cache already hold the one-entry
        // list when the kernel clears.
        setTagList(list);
        BwKernel.ClearCapkFun();
        return 0;
    }

    @Override
    public AidList getTagList() {
        // With an empty cache, 35 fixed entries are built, written to capkFile as one hex line
        // and returned. capkLists is not filled here, so each call until setTagList or a restart
        // rebuilds and rewrites the same list. A cached "null" line stops parsing and returns what
        // was parsed so far, never null.
        AidList list = new AidList();
        if (capkLists.size() == 0) {
            ContactlessParam data = new ContactlessParam("A000000333", "80", "CCDBA686E2EFB84CE2EA01209EEB53BEF21AB6D353274FF8391D7035D76E2156CAEDD07510E07DAFCACABB7CCB0950BA2F0A3CEC313C52EE6CD09EF00401A3D6CC5F68CA5FCD0AC6132141FAFD1CFA36A2692D02DDC27EDA4CD5BEA6FF21913B513CE78BF33E6877AA5B605BC69A534F3777CBED6376BA649C72516A7E16AF85", "010001", "A5E44BB0E1FA4F96A11709186670D0835057D35E");
            list.aids.add(data);
            ContactlessParam data2 = new ContactlessParam("A000000333", "61", "834D2A387C5A5F176EF3E66CAAF83F194B15AAD2470C78C77D6EB38EDAE3A2F9BA1623F6A58C892CC925632DFF48CE954B21A53E1F1E4366BE403C279B90027CBC72605DB6C79049B8992CB4912EFA270BECAB3A7CEFE05BFA46E4C7BBCF7C7A173BD988D989B32CB79FAC8E35FBE1860E7EA9F238A92A3593552D03D1E38601", "03", "5CBB74A5926138A5E2CA0CDA5C45643581953FFF");
            list.aids.add(data2);
            ContactlessParam data3 = new ContactlessParam("A000000333", "62", "B5CDD1E5368819FC3EA65B80C68117BBC29F9096EBD217269B583B0745E0C16433D54B8EF387B1E6CDDAED4923C39E370E5CADFE041773023A6BC0A033B0031B0048F18AC159773CB6695EE99F551F414883FB05E52640E893F4816082241D7BFA3640960003AD7517895C50E184AA956367B7BFFC6D8616A7B57E2D447AB3E1", "010001", "AE65CF80C86DF61D0694E6B51575566F0348FE12");
            list.aids.add(data3);
            ContactlessParam data4 = new ContactlessParam("A000000333", "64", "91123ECF0230E3CB245C88DDFA3EE57BC58ED00B367B3875FCB79548872680F601E8C839AC0721BAB3B89ED21607281C8919BF726266EAB848502AD874B5107A4E654EF6D37773343F461435C86E4A8F866FB18C7CBA497B426290C38D196E2AFF33C0906F9296F297E156DC602A5E653CA1168F1109261114BF7BE8127A3E8007191830134299395CE2B322228667B76E072EB7FD5D0FB3A83E8AD1D7F6FD81", "03", "FF9CA54E62BDF1A3A127AD8B02FD7964A58F02BA");
            list.aids.add(data4);
            ContactlessParam data5 = new ContactlessParam("A000000333", "C0", "C7CDB6F2A3FE80A8834CDDDD326E1082AA2288F47C464D57B34718193431711A44119148055044CFE3313708BED0C98E1C589B0F53CF6D7E829FCD906D21A90FD4CB6BAF13110C4685107C27E00981DB29DC0AC186E6D701577F23865626244E1F9B2CD1DDFCB9E899B41F5084D8CCC178A7C3F4546CF93187106FAB055A7AC67DF62E778CB88823BA58CF7546C2B09F", "010001", "8B094D260BDF8BFC8B9A88B0C177A43FE2FAE765");
            list.aids.add(data5);
            ContactlessParam data6 = new ContactlessParam("A000000025", "01", "A20DAAD5D5F62E40852521DC9D5AB9F87C610888A32367601E27311D6D3DFB5BB6142DB4004651A09C8B3ED229A97200B383689AFB2E55A3F0C16D033A60A1438C7C5D08E4967D2953301D32DFE07999039FFE12202491CEEFCC4D014AF2A385B3EAE2ADA0134A7642B513A7330879F46035E20F27578D233ECF35E6CE9B17D9", "03", "4C3681CD1D207B2BDC6E4DD5E33657F356496994");
            list.aids.add(data6);
            ContactlessParam data7 = new ContactlessParam("A000000025", "02", "94EA62F6D58320E354C022ADDCF0559D8CF206CD92E869564905CE21D720F971B7AEA374830EBE1757115A85E088D41C6B77CF5EC821F30B1D890417BF2FA31E5908DED5FA677F8C7B184AD09028FDDE96B6A6109850AA800175EABCDBBB684A96C2EB6379DFEA08D32FE2331FE103233AD58DCDB1E6E077CB9F24EAEC5C25AF", "010001", "AECCAD45A2E189E30CB3CAE8FFEEB3432C23D5AC");
            list.aids.add(data7);
            ContactlessParam data8 = new ContactlessParam("A000000025", "03", "9C6BE5ADB10B4BE3DCE2099B4B210672B89656EBA091204F613ECC623BEDC9C6D77B660E8BAEEA7F7CE30F1B153879A4E36459343D1FE47ACDBD41FCD710030C2BA1D9461597982C6E1BDD08554B726F5EFF7913CE59E79E357295C321E26D0B8BE270A9442345C753E2AA2ACFC9D30850602FE6CAC00C6DDF6B8D9D9B4879B2826B042A07F0E5AE526A3D3C4D22C72B9EAA52EED8893866F866387AC05A1399", "03", "5479CA9E9A89EB4815F348C487553C1F45AB7AC1");
            list.aids.add(data8);
            ContactlessParam data9 = new ContactlessParam("A000000025", "04", "A99A6D3E071889ED9E3A0C391C69B0B804FC160B2B4BDD570C92DD5A0F45F53E8621F7C96C40224266735E1EE1B3C06238AE35046320FD8E81F8CEB3F8B4C97B940930A3AC5E790086DAD41A6A4F5117BA1CE2438A51AC053EB002AED866D2C458FD73359021A12029A0C043045C11664FE0219EC63C10BF2155BB2784609A106421D45163799738C1C30909BB6C6FE52BBB76397B9740CE064A613FF8411185F08842A423EAD20EDFFBFF1CD6C3FE0C9821479199C26D8572CC8AFFF087A9C3", "03", "A8E8D35474958BB57CD9E0DCEEFF381F0B7E0AB3");
            list.aids.add(data9);
            ContactlessParam data10 = new ContactlessParam("A000000025", "05", "A25A6BD783A5EF6B8FB6F83055C260F5F99EA16678F3B9053E0F6498E82C3F5D1E8C38F13588017E2B12B3D8FF6F50167F46442910729E9E4D1B3739E5067C0AC7A1F4487E35F675BC16E233315165CB142BFDB25E301A632A54A3371EBAB6572DEEBAF370F337F057EE73B4AE46D1A8BC4DA853EC3CC12C8CBC2DA18322D68530C70B22BDAC351DD36068AE321E11ABF264F4D3569BB71214545005558DE26083C735DB776368172FE8C2F5C85E8B5B890CC682911D2DE71FA626B8817FCCC08922B703869F3BAEAC1459D77CD85376BC36182F4238314D6C4212FBDD7F23D3", "03", "B43A837DD523785CEA963195CA8A58D1FD70D32D");
            list.aids.add(data10);
            ContactlessParam data11 = new ContactlessParam("A000000025", "06", "A191CB87473F29349B5D60A88B3EAEE0973AA6F1A082F358D849FDDFF9C091F899EDA9792CAF09EF28F5D22404B88A2293EEBBC1949C43BEA4D60CFD879A1539544E09E0F09F60F065B2BF2A13ECC705F3D468B9D33AE77AD9D3F19CA40F23DCF5EB7C04DC8F69EBA565B1EBCB4686CD274785530FF6F6E9EE43AA43FDB02CE00DAEC15C7B8FD6A9B394BABA419D3F6DC85E16569BE8E76989688EFEA2DF22FF7D35C043338DEAA982A02B866DE5328519EBBCD6F03CDD686673847F84DB651AB86C28CF1462562C577B853564A290C8556D818531268D25CC98A4CC6A0BDFFFDA2DCCA3A94C998559E307FDDF915006D9A987B07DDAEB3B", "03", "5EDE89510DED5FCC1824A08438327066B519FCF3");
            list.aids.add(data11);
            ContactlessParam data12 = new ContactlessParam("A000000025", "07", "A20DAAD5D5F62E40852521DC9D5AB9F87C610888A32367601E27311D6D3DFB5BB6142DB4004651A09C8B3ED229A97200B383689AFB2E55A3F0C16D033A60A1438C7C5D08E4967D2953301D32DFE07999039FFE12202491CEEFCC4D014AF2A385B3EAE2ADA0134A7642B513A7330879F46035E20F27578D233ECF35E6CE9B", "03", "4C3681CD1D207B2BDC6E4DD5E33657F356496994");
            list.aids.add(data12);
            ContactlessParam data13 = new ContactlessParam("A000000025", "09", "A3834CB1D190545D22F0EBE2FFF75E5BE5755A169A7FE42D0A2EC166965A27B04378CEA5A3839A4327B5E68F23DD98E9497BC8DBADC04E7F86E8FF1C2313D70947BEB7AB7C9FC44FD6AF43272F29B90D658C0F77273A20E70CD857E7684596D5694CA7BA50DBAAF40CB4BB39FE0EA0C9441399D72A351F38801074866F37D48A4F156F9CAD6F10DD644649A20DBF5923743F578F146AF8C4BA2FBBD41FAA0486A559E07DF5D3A4BF85F55459986FC345", "03", "79896BD7B076C4F94AFF0B063A73861A593413F5");
            list.aids.add(data13);
            ContactlessParam data14 = new ContactlessParam("A000000003", "50", "D11197590057B84196C2F4D11A8F3C05408F422A35D702F90106EA5B019BB28AE607AA9CDEBCD0D81A38D48C7EBB0062D287369EC0C42124246AC30D80CD602AB7238D51084DED4698162C59D25EAC1E66255B4DB2352526EF0982C3B8AD3D1CCE85B01DB5788E75E09F44BE7361366DEF9D1E1317B05E5D0FF5290F88A0DB47", "010001", "B769775668CACB5D22A647D1D993141EDAB7237B");
            list.aids.add(data14);
            ContactlessParam data15 = new ContactlessParam("A000000003", "51", "DB5FA29D1FDA8C1634B04DCCFF148ABEE63C772035C79851D3512107586E02A917F7C7E885E7C4A7D529710A145334CE67DC412CB1597B77AA2543B98D19CF2CB80C522BDBEA0F1B113FA2C86216C8C610A2D58F29CF3355CEB1BD3EF410D1EDD1F7AE0F16897979DE28C6EF293E0A19282BD1D793F1331523FC71A228800468C01A3653D14C6B4851A5C029478E757F", "03", "B9D248075A3F23B522FE45573E04374DC4995D71");
            list.aids.add(data15);
            ContactlessParam data16 = new ContactlessParam("A000000003", "52", "AFF740F8DBE763F333A1013A43722055C8E22F41779E219B0E1C409D60AFD45C8789C57EECD71EA4A269A675916CC1C5E1A05A35BD745A79F94555CE29612AC9338769665B87C3CA8E1AC4957F9F61FA7BFFE4E17631E937837CABF43DD6183D6360A228A3EBC73A1D1CDC72BF09953C81203AB7E492148E4CB774CDDFAAC3544D0DD4F8C8A0E9C70B877EA79F2C22E4CE52C69F3EF376F61B0F43A540FE96C63F586310C3B6E39C78C4D647CADB5933", "03", "42D96E6E1217E5B59CC2079CE50C3D9F55B6FC1D");
            list.aids.add(data16);
            ContactlessParam data17 = new ContactlessParam("A000000003", "53", "BCD83721BE52CCCC4B6457321F22A7DC769F54EB8025913BE804D9EABBFA19B3D7C5D3CA658D768CAF57067EEC83C7E6E9F81D0586703ED9DDDADD20675D63424980B10EB364E81EB37DB40ED100344C928886FF4CCC37203EE6106D5B59D1AC102E2CD2D7AC17F4D96C398E5FD993ECB4FFDF79B17547FF9FA2AA8EEFD6CBDA124CBB17A0F8528146387135E226B005A474B9062FF264D2FF8EFA36814AA2950065B1B04C0A1AE9B2F69D4A4AA979D6CE95FEE9485ED0A03AEE9BD953E81CFD1EF6E814DFD3C2CE37AEFA38C1F9877371E91D6A5EB59FDEDF75D3325FA3CA66CDFBA0E57146CC789818FF06BE5FCC50ABD362AE4B80996D", "03", "AC213A2E0D2C0CA35AD0201323536D58097E4E57");
            list.aids.add(data17);
            ContactlessParam data18 = new ContactlessParam("A000000003", "54", "C6DDC0B7645F7F16286AB7E4116655F56DD0C944766040DC68664DD973BD3BFD4C525BCBB95272B6B3AD9BA8860303AD08D9E8CC344A4070F4CFB9EEAF29C8A3460850C264CDA39BBE3A7E7D08A69C31B5C8DD9F94DDBC9265758C0E7399ADCF4362CAEE458D414C52B498274881B196DACCA7273F687F2A65FAEB809D4B2AC1D3D1EFB4F6490322318BD296D153B307A3283AB4E5BE6EBD910359A8565EB9C4360D24BAACA3DBFE393F3D6C830D603C6FC1E83409DFCD80D3A33BA243813BBB4CEAF9CBAB6B74B00116F72AB278A88A011D70071E06CAB140646438D986D48281624B85B3B2EBB9A6AB3BF2178FCC3011E7CAF24897AE7D", "010001", "06960618791A86D387301EDD4A3BAF2D34FEF1B4");
            list.aids.add(data18);
            ContactlessParam data19 = new ContactlessParam("A000000003", "57", "942B7F2BA5EA307312B63DF77C5243618ACC2002BD7ECB74D821FE7BDC78BF28F49F74190AD9B23B9713B140FFEC1FB429D93F56BDC7ADE4AC075D75532C1E590B21874C7952F29B8C0F0C1CE3AEEDC8DA25343123E71DCF86C6998E15F756E3", "010001", "251A5F5DE61CF28B5C6E2B5807C0644A01D46FF5");
            list.aids.add(data19);
            ContactlessParam data20 = new ContactlessParam("A000000003", "58", "99552C4A1ECD68A0260157FC4151B5992837445D3FC57365CA5692C87BE358CDCDF2C92FB6837522842A48EB11CDFFE2FD91770C7221E4AF6207C2DE4004C7DEE1B6276DC62D52A87D2CD01FBF2DC4065DB52824D2A2167A06D19E6A0F781071CDB2DD314CB94441D8DC0E936317B77BF06F5177F6C5ABA3A3BC6AA30209C97260B7A1AD3A192C9B8CD1D153570AFCC87C3CD681D13E997FE33B3963A0A1C79772ACF991033E1B8397AD0341500E48A24770BC4CBE19D2CCF419504FDBF0389BC2F2FDCD4D44E61F", "010001", "753ED0AA23E4CD5ABD69EAE7904B684A34A57C22");
            list.aids.add(data20);
            ContactlessParam data21 = new ContactlessParam("A000000003", "96", "B74586D19A207BE6627C5B0AAFBC44A2ECF5A2942D3A26CE19C4FFAEEE920521868922E893E7838225A3947A2614796FB2C0628CE8C11E3825A56D3B1BBAEF783A5C6A81F36F8625395126FA983C5216D3166D48ACDE8A431212FF763A7F79D9EDB7FED76B485DE45BEB829A3D4730848A366D3324C3027032FF8D16A1E44D8D", "03", "7616E9AC8BE014AF88CA11A8FB17967B7394030E");
            list.aids.add(data21);
            ContactlessParam data22 = new ContactlessParam("A000009999", "E1", "99C5B70AA61B4F4C51B6F90B0E3BFB7A3EE0E7DB41BC466888B3EC8E9977C762407EF1D79E0AFB2823100A020C3E8020593DB50E90DBEAC18B78D13F96BB2F57EEDDC30F256592417CDF739CA6804A10A29D2806E774BFA751F22CF3B65B38F37F91B4DAF8AEC9B803F7610E06AC9E6B", "03", "F8707B9BEDF031E58A9F843631B90C90D80ED695");
            list.aids.add(data22);
            ContactlessParam data23 = new ContactlessParam("A000009999", "E2", "BD232E348B118EB3F6446EF4DA6C3BAC9B2AE510C5AD107D38343255D21C4BDF4952A42E92C633B1CE4BFEC39AFB6DFE147ECBB91D681DAC15FB0E198E9A7E4636BDCA107BCDA3384FCB28B06AFEF90F099E7084511F3CC010D4343503E1E5A67264B4367DAA9A3949499272E9B5022F", "03", "C1056ADCE9E6F76EA77C89CB832F5A4817907A1A");
            list.aids.add(data23);
            ContactlessParam data24 = new ContactlessParam("A000009999", "E3", "BC01E12223E1A41E88BFFA801093C5F8CEC5CD05DBBDBB787CE87249E8808327C2D218991F97A1131E8A25B0122ED11E709C533E8886A1259ADDFDCBB396604D24E505A2D0B5DD0384FB0002A7A1EB39BC8A11339C7A9433A948337761BE73BC497B8E58736DA4636538AD282D3CD3DB", "010001", "1B795CBB0830E2C5231704FA57424D1C4E50F3E4");
            list.aids.add(data24);
            ContactlessParam data25 = new ContactlessParam("A000009999", "E4", "CBF2E40F0836C9A5E390A37BE3B809BDF5D740CB1DA38CFC05D5F8D6B7745B5E9A3FA6961E55FF20412108525E66B970F902F7FF4305DD832CD0763E3AA8B8173F84777100B1047BD1D744509312A0932ED25FED52A959430768CCD902FD8C8AD9123E6ADDB3F34B92E7924D729CB6473533AE2B2B55BF0E44964FDEA8440117", "03", "AC8DA3E12324D719C1D5C9E6E8580157196EFEB9");
            list.aids.add(data25);
            ContactlessParam data26 = new ContactlessParam("A000009999", "E5", "D4FDAE94DEDBECC6D20D38B01E91826DC6954338379917B2BB8A6B36B5D3B0C5EDA60B337448BAFFEBCC3ABDBA869E8DADEC6C870110C42F5AAB90A18F4F867F72E3386FFC7E67E7FF94EBA079E531B3CF329517E81C5DD9B3DC65DB5F9043190BE0BE897E5FE48ADF5D3BFA0585E076E554F26EC69814797F15669F4A255C13", "03", "ADA2349AFD118D55AF782D37B64651AF1CA61EE5");
            list.aids.add(data26);
            ContactlessParam data27 = new ContactlessParam("A000009999", "E6", "EBF9FAECC3E5C315709694664775D3FBDA5A504D89344DD920C55696E891D9AB622598A9D6AB8FBF35E4599CAB7EB22F956992F8AB2E6535DECB6B576FA0675F97C23DD4C374A66E6AF419C9D204D0B9F93C08D789D63805660FBB629DF1B488CFA1D7A13E9B729437EEAFE718EFA859348BA0D76812A99F31CD364F2A4FD42F", "010001", "8AA4F4648F0DC62AB6AED92554AD1A831BAFC9E4");
            list.aids.add(data27);
            ContactlessParam data28 = new ContactlessParam("A000000004", "00", "9C6BE5ADB10B4BE3DCE2099B4B210672B89656EBA091204F613ECC623BEDC9C6D77B660E8BAEEA7F7CE30F1B153879A4E36459343D1FE47ACDBD41FCD710030C2BA1D9461597982C6E1BDD08554B726F5EFF7913CE59E79E357295C321E26D0B8BE270A9442345C753E2AA2ACFC9D30850602FE6CAC00C6DDF6B8D9D9B4879B2826B042A07F0E5AE526A3D3C4D22C72B9EAA52EED8893866F866387AC05A1399", "03", "EC0A59D35D19F031E9E8CBEC56DB80E22B1DE130");
            list.aids.add(data28);
            ContactlessParam data29 = new ContactlessParam("A000000004", "05", "A1F5E1C9BD8650BD43AB6EE56B891EF7459C0A24FA84F9127D1A6C79D4930F6DB1852E2510F18B61CD354DB83A356BD190B88AB8DF04284D02A4204A7B6CB7C5551977A9B36379CA3DE1A08E69F301C95CC1C20506959275F41723DD5D2925290579E5A95B0DF6323FC8E9273D6F849198C4996209166D9BFC973C361CC826E1", "03", "53D04903B496F59544A84309AF169251F2896874");
            list.aids.add(data29);
            ContactlessParam data30 = new ContactlessParam("A000000004", "F1", "A0DCF4BDE19C3546B4B6F0414D174DDE294AABBB828C5A834D73AAE27C99B0B053A90278007239B6459FF0BBCD7B4B9C6C50AC02CE91368DA1BD21AAEADBC65347337D89B68F5C99A09D05BE02DD1F8C5BA20E2F13FB2A27C41D3F85CAD5CF6668E75851EC66EDBF98851FD4E42C44C1D59F5984703B27D5B9F21B8FA0D93279FBBF69E090642909C9EA27F898959541AA6757F5F624104F6E1D3A9532F2A6E51515AEAD1B43B3D7835088A2FAFA7BE7", "03", "D8E68DA167AB5A85D8C3D55ECB9B0517A1A5B4BB");
            list.aids.add(data30);
            ContactlessParam data31 = new ContactlessParam("A000000004", "F5", "A6E6FB72179506F860CCCA8C27F99CECD94C7D4F3191D303BBEE37481C7AA15F233BA755E9E4376345A9A67E7994BDC1C680BB3522D8C93EB0CCC91AD31AD450DA30D337662D19AC03E2B4EF5F6EC18282D491E19767D7B24542DFDEFF6F62185503532069BBB369E3BB9FB19AC6F1C30B97D249EEE764E0BAC97F25C873D973953E5153A42064BBFABFD06A4BB486860BF6637406C9FC36813A4A75F75C31CCA9F69F8DE59ADECEF6BDE7E07800FCBE035D3176AF8473E23E9AA3DFEE221196D1148302677C720CFE2544A03DB553E7F1B8427BA1CC72B0F29B12DFEF4C081D076D353E71880AADFF386352AF0AB7B28ED49E1E672D11F9", "010001", "C2239804C8098170BE52D6D5D4159E81CE8466BF");
            list.aids.add(data31);
            ContactlessParam data32 = new ContactlessParam("A000000004", "F6", "A25A6BD783A5EF6B8FB6F83055C260F5F99EA16678F3B9053E0F6498E82C3F5D1E8C38F13588017E2B12B3D8FF6F50167F46442910729E9E4D1B3739E5067C0AC7A1F4487E35F675BC16E233315165CB142BFDB25E301A632A54A3371EBAB6572DEEBAF370F337F057EE73B4AE46D1A8BC4DA853EC3CC12C8CBC2DA18322D68530C70B22BDAC351DD36068AE321E11ABF264F4D3569BB71214545005558DE26083C735DB776368172FE8C2F5C85E8B5B890CC682911D2DE71FA626B8817FCCC08922B703869F3BAEAC1459D77CD85376BC36182F4238314D6C4212FBDD7F23D3", "03", "502909ED545E3C8DBD00EA582D0617FEE9F6F684");
            list.aids.add(data32);
            ContactlessParam data33 = new ContactlessParam("B012345678", "00", "9C6BE5ADB10B4BE3DCE2099B4B210672B89656EBA091204F613ECC623BEDC9C6D77B660E8BAEEA7F7CE30F1B153879A4E36459343D1FE47ACDBD41FCD710030C2BA1D9461597982C6E1BDD08554B726F5EFF7913CE59E79E357295C321E26D0B8BE270A9442345C753E2AA2ACFC9D30850602FE6CAC00C6DDF6B8D9D9B4879B2826B042A07F0E5AE526A3D3C4D22C72B9EAA52EED8893866F866387AC05A1399", "03", "5D2970E64675727E60460765A8DB75342AE14783");
            list.aids.add(data33);
            ContactlessParam data34 = new ContactlessParam("B012345678", "02", "A99A6D3E071889ED9E3A0C391C69B0B804FC160B2B4BDD570C92DD5A0F45F53E8621F7C96C40224266735E1EE1B3C06238AE35046320FD8E81F8CEB3F8B4C97B940930A3AC5E790086DAD41A6A4F5117BA1CE2438A51AC053EB002AED866D2C458FD73359021A12029A0C043045C11664FE0219EC63C10BF2155BB2784609A106421D45163799738C1C30909BB6C6FE52BBB76397B9740CE064A613FF8411185F08842A423EAD20EDFFBFF1CD6C3FE0C9821479199C26D8572CC8AFFF087A9C3", "03", "294BE20239AB15245A63BEA46CC6C175A25562D1");
            list.aids.add(data34);
            ContactlessParam data35 = new ContactlessParam("B012345678", "05", "A1F5E1C9BD8650BD43AB6EE56B891EF7459C0A24FA84F9127D1A6C79D4930F6DB1852E2510F18B61CD354DB83A356BD190B88AB8DF04284D02A4204A7B6CB7C5551977A9B36379CA3DE1A08E69F301C95CC1C20506959275F41723DD5D2925290579E5A95B0DF6323FC8E9273D6F849198C4996209166D9BFC973C361CC826E1", "03", "B9A1D65CAFE06B054EDD7EA82597AB85F130E663");
            list.aids.add(data35);
            // The whole 35-entry list is built into one byte array and stored as a single hex
            // line, the same one-line form that setTagList writes.
            byte[] out = list.build();
            String offset = HexUtil.bytesToHex(out, 0, out.length);
            ParamFile.write(offset, capkFile);
        } else {
            // Each cached line is passed to parse on the same AidList in file order. After a
            // setter there is only one line.
            for (String line : capkLists) {
                if (line.equals("null")) {
                    return list;
                } else {
                    list.parse(line);
                }
            }
        }
        return list;
    }

    /**
     * Replaces capkLists and capkFile with the single hex line of aidList.build(). The cache is
     * cleared and the file deleted before build runs, so if build throws, both stay empty and the
     * next getTagList writes the defaults. Always returns 0.
     */
    @Override
    public int setTagList(AidList aidList) {
        capkLists.clear();
        ParamFile.delete(capkFile);
        byte[] data = aidList.build();
        String str = HexUtil.bytesToHex(data, 0, data.length);
        ParamFile.write(str, capkFile);
        // The hex is computed again from the same bytes, so the cached line always equals the line
        // just written.
        capkLists.add(HexUtil.bytesToHex(data, 0, data.length));
        return 0;
    }

    /**
     * Reads the AmexParameter kept in amexFile. With an empty cache it builds defaults: one
     * RiskParam as keyData and 17 enabled EmvConfig records. It writes them and returns them, but
     * does not cache them, so each call rebuilds and rewrites them until setConfig runs. A cached
     * "null" line makes it return null.
     */
    @Override
    public AmexParameter getCapkInfo() {
        AmexParameter param = new AmexParameter();
        if (paypassParams.size() == 0) {
            // These risk values appear word for word in getCaKey, getExtra and each of
            // getAidConfig's four objects. Editing one copy leaves the others unchanged.
            RiskParam risk = new RiskParam();
            risk.flagE = true;
            risk.flagOne = true;
            risk.flagC = true;
            risk.flagJ = true;
            risk.flagM = true;
            risk.limitTwo = 3000;
            risk.limitThree = 1200;
            risk.flagF = true;
            risk.limitOne = 4000;
            risk.flagN = true;
            risk.limitFour = 1200;
            param.keyData = risk;
            EmvConfig[] configs = new EmvConfig[17];
            // i runs from 1 to 17 and fills index i-1, so slots 0 to 16 are all set and no element
            // of the 17-slot array is left null.
            for (int i = 1; i <= 17; i++) {
                configs[i - 1] = new EmvConfig();
                configs[i - 1].enabled = true;
                // Every record gets the same three amounts: 12000 as other, 10000 as limit and
                // 20000 as authorized.
                configs[i - 1].setAmountOther(12000);
                configs[i - 1].setAmountLimit(10000);
                configs[i - 1].setAmountAuthorized(20000);
            }
            param.records = configs;
            byte[] out = param.build();
            String str = HexUtil.bytesToHex(out, 0, out.length);
            ParamFile.write(str, amexFile);
        } else {
            for (String line : paypassParams) {
                if (line.equals("null")) {
                    // Here a "null" line returns null, unlike getTagList, getRevoked and
                    // getAidParam, which return whatever was parsed so far. Callers of this getter
                    // must handle null.
                    return null;
                } else {
                    param.parse(line);
                }
            }
        }
        return param;
    }

    /**
     * Saves a DiscoverParameter to discoverFile for getCaKey to read. The cache is cleared before
     * build runs, but the file is deleted only after build succeeds, so if build throws, the file
     * keeps its old line while this store's cache is empty. Always returns 0.
     */
    @Override
    public int setCaKey(DiscoverParameter param) {
        emvTlvParams.clear();
        byte[] out = param.build();
        String str = HexUtil.bytesToHex(out, 0, out.length);
        ParamFile.delete(discoverFile);
        ParamFile.write(str, discoverFile);
        emvTlvParams.add(str);
        return 0;
    }

    /**
     * The default sets only subParameter, using the shared risk values; every other field keeps
     * its value from a new DiscoverParameter. Each call with an empty cache rewrites discoverFile,
     * and a "null" line makes it return null.
     */
    @Override
    public DiscoverParameter getCaKey() {
        DiscoverParameter param = new DiscoverParameter();
        if (emvTlvParams.size() == 0) {
            RiskParam risk = new RiskParam();
            risk.flagE = true;
            risk.flagOne = true;
            risk.flagC = true;
            risk.flagJ = true;
            risk.flagM = true;
            risk.limitTwo = 3000;
            risk.limitThree = 1200;
            risk.flagF = true;
            risk.limitOne = 4000;
            risk.flagN = true;
            risk.limitFour = 1200;
            param.subParameter = risk;
            byte[] out = param.build();
            String str = HexUtil.bytesToHex(out, 0, out.length);
            ParamFile.write(str, discoverFile);
        } else {
            for (String line : emvTlvParams) {
                if (line.equals("null")) {
                    return null;
                } else {
                    param.parse(line);
                }
            }
        }
        return param;
    }

    /**
     * The default is simply what a newly constructed MirParameter builds to; no field is set
     * before it is written to mirFile. A cached "null" line makes it return null.
     */
    @Override
    public MirParameter getCardParam() {
        MirParameter param = new MirParameter();
        if (outcomeParams.size() == 0) {
            byte[] out = param.build();
            String str = HexUtil.bytesToHex(out, 0, out.length);
            ParamFile.write(str, mirFile);
        } else {
            for (String line : outcomeParams) {
                if (line.equals("null")) {
                    return null;
                } else {
                    param.parse(line);
                }
            }
        }
        return param;
    }

    /**
     * Saves a MirParameter to mirFile and caches its one hex line, so getCardParam parses it
     * afterwards. Always returns 0.
     */
    @Override
    public int setCardParam(MirParameter param) {
        outcomeParams.clear();
        byte[] out = param.build();
        String str = HexUtil.bytesToHex(out, 0, out.length);
        ParamFile.delete(mirFile);
        ParamFile.write(str, mirFile);
        outcomeParams.add(str);
        return 0;
    }

    /**
     * Clears the exception cache and deletes rkiFile, and always returns 0. The next getRevoked
     * then sees an empty cache and writes and returns the two default entries.
     */
    @Override
    public int getTagCount() {
        exceptionLists.clear();
        ParamFile.delete(rkiFile);
        return 0;
    }

    /**
     * With an empty cache it returns the two-entry list from buildDefaultExceptions after writing
     * it, not the empty list created above. A cached "null" line stops parsing and returns the
     * entries read so far, so this never returns null.
     */
    @Override
    public ProfileList getRevoked() {
        ProfileList list = new ProfileList();
        if (exceptionLists.size() == 0) {
            ProfileList entry = buildDefaultExceptions();
            byte[] out = entry.build();
            String str = HexUtil.bytesToHex(out, 0, out.length);
            ParamFile.write(str, rkiFile);
            return entry;
        }
        for (String line : exceptionLists) {
            if (line.equals("null")) {
                return list;
            }
            list.parse(line);
        }
        return list;
    }

    /**
     * Replaces exceptionLists and rkiFile with the one hex line of list.build(). Clearing and
     * deleting come before build, so if build throws, both are left empty. Always returns 0.
     */
    @Override
    public int setRevoked(ProfileList list) {
        exceptionLists.clear();
        ParamFile.delete(rkiFile);
        byte[] out = list.build();
        String str = HexUtil.bytesToHex(out, 0, out.length);
        ParamFile.write(str, rkiFile);
        exceptionLists.add(HexUtil.bytesToHex(out, 0, out.length));
        return 0;
    }

    /**
     * Saves a RuPayParameter to rupayFile and caches its hex line for getTermParam. The cache is
     * cleared before build and the file deleted after it. Always returns 0.
     */
    @Override
    public int setTermConfig(RuPayParameter param) {
        drlParams.clear();
        byte[] out = param.build();
        String str = HexUtil.bytesToHex(out, 0, out.length);
        ParamFile.delete(rupayFile);
        ParamFile.write(str, rupayFile);
        drlParams.add(str);
        return 0;
    }

    /**
     * Clears tacLists and deletes expFile, and always returns 0. After this, getDataList takes its
     * default path and returns the single pair from buildDefaultTacs.
     */
    @Override
    public int getStatus() {
        tacLists.clear();
        ParamFile.delete(expFile);
        return 0;
    }

    /**
     * The default fills only slot 0 of the 20-slot entries array; slots 1 to 19 stay null and are
     * passed to build as they are. The method returns right after writing, so the cache stays
     * empty and later calls repeat this. A cached "null" line makes it return null.
     */
    @Override
    public RuPayParameter getTermParam() {
        RuPayParameter param = new RuPayParameter();
        if (drlParams.size() == 0) {
            RuPayServicesParam[] params = new RuPayServicesParam[20];
            // The service is placed in the array before its fields are set. The array holds a
            // reference, so the inactive flag and the "FFFF" id still reach build.
            RuPayServicesParam service = new RuPayServicesParam();
            params[0] = service;
            service.active = false;
            service.setServiceId("FFFF");
            param.entries = params;
            param.optionFour = true;
            param.optionTwo = true;
            param.optionThree = true;
            // These four limits and the three options are the only top-level fields set for the
            // default; the rest keep the values a new RuPayParameter has.
            param.limitTwo = 800;
            param.limitThree = 1000;
            param.limitFour = 1000;
            param.limitFive = 30;
            byte[] out = param.build();
            String str = HexUtil.bytesToHex(out, 0, out.length);
            ParamFile.write(str, rupayFile);
            return param;
        }
        for (String line : drlParams) {
            if (line.equals("null")) {
                return null;
            }
            param.parse(line);
        }
        return param;
    }

    /**
     * The defaults are text turned into bytes with getBytes(), not hex-decoded. For example,
     * "0840" becomes four character bytes, not two bytes. The read loop has no "null" check, so
     * every cached line, including a literal "null", is passed to parse, and the result is never
     * null.
     */
    @Override
    public TerminalInfo getProtocol() {
        TerminalInfo protocol = new TerminalInfo(0);
        if (terminalConfigs.size() == 0) {
            protocol.terminalId = "Terminal".getBytes();
            protocol.terminalCountryCode = "0840".getBytes();
            protocol.terminalEntryMode = "07".getBytes();
            protocol.merchantId = "000000000000000".getBytes();
            protocol.merchantCategoryCode = "4112".getBytes();
            protocol.merchantLocation = "Railway Operator".getBytes();
            protocol.transCurrencyCode = "0840".getBytes();
            protocol.transCurrencyExp = "02".getBytes();
            protocol.transRefCurrencyCode = "0840".getBytes();
            protocol.transRefCurrencyExp = "02".getBytes();
            byte[] out = protocol.build();
            String str = HexUtil.bytesToHex(out, 0, out.length);
            ParamFile.write(str, terminalFile);
        } else {
            for (String line : terminalConfigs) {
                protocol.parse(line);
            }
        }
        return protocol;
    }

    /**
     * The default is what a new MastrtParameter builds to, with no field set. A cached "null" line
     * makes it return null.
     */
    @Override
    public MastrtParameter getTransParam() {
        MastrtParameter param = new MastrtParameter();
        if (ctlessParams.size() == 0) {
            byte[] out = param.build();
            String str = HexUtil.bytesToHex(out, 0, out.length);
            ParamFile.write(str, mastrtFile);
        } else {
            for (String line : ctlessParams) {
                if (line.equals("null")) {
                    return null;
                } else {
                    param.parse(line);
                }
            }
        }
        return param;
    }

    /**
     * Saves a TerminalInfo to terminalFile and caches its hex line for getProtocol. The cache is
     * cleared before build and the file deleted after it. Always returns 0.
     */
    @Override
    public int setProtocol(TerminalInfo protocol) {
        terminalConfigs.clear();
        byte[] out = protocol.build();
        String str = HexUtil.bytesToHex(out, 0, out.length);
        ParamFile.delete(terminalFile);
        ParamFile.write(str, terminalFile);
        terminalConfigs.add(HexUtil.bytesToHex(out, 0, out.length));
        return 0;
    }

    /**
     * Saves a MastrtParameter to mastrtFile and caches its hex line for getTransParam. The order
     * is the same as the other setters: clear, build, delete, write, cache. Always returns 0.
     */
    @Override
    public int setTransParam(MastrtParameter param) {
        ctlessParams.clear();
        byte[] out = param.build();
        String str = HexUtil.bytesToHex(out, 0, out.length);
        ParamFile.delete(mastrtFile);
        ParamFile.write(str, mastrtFile);
        ctlessParams.add(HexUtil.bytesToHex(out, 0, out.length));
        return 0;
    }

    /**
     * The default holds one AidParameter from buildAidParam, with the same arguments
     * getRecordCount uses, so both paths produce the same entry. Each padLeftHex width equals the
     * length of its string, 14 and 4 hex digits. A cached "null" line returns the entries parsed
     * so far.
     */
    @Override
    public AidParameterList getAidParam() {
        AidParameterList data = new AidParameterList();
        if (aidLists.size() == 0) {
            AidParameter entry = buildAidParam(HexUtil.padLeftHex("B0000003330101", 14), HexUtil.padLeftHex("0030", 4), true);
            data.aids.add(entry);
            byte[] out = data.build();
            String str = HexUtil.bytesToHex(out, 0, out.length);
            ParamFile.write(str, aidFile);
        } else {
            for (String line : aidLists) {
                if (line.equals("null")) {
                    return data;
                } else {
                    data.parse(line);
                }
            }
        }
        return data;
    }

    /**
     * Replaces aidLists and aidFile with the one hex line of param.build(). getRecordCount also
     * saves its default through this method. Always returns 0.
     */
    @Override
    public int setAidParam(AidParameterList param) {
        aidLists.clear();
        ParamFile.delete(aidFile);
        byte[] out = param.build();
        String str = HexUtil.bytesToHex(out, 0, out.length);
        ParamFile.write(str, aidFile);
        aidLists.add(HexUtil.bytesToHex(out, 0, out.length));
        return 0;
    }

    /**
     * The default sets only qpbocValue, using the shared risk values, and writes it to quicsFile
     * without caching it. A cached "null" line makes it return null.
     */
    @Override
    public QpbocConfig getExtra() {
        QpbocConfig param = new QpbocConfig();
        if (processParams.size() == 0) {
            RiskParam risk = new RiskParam();
            risk.flagE = true;
            risk.flagOne = true;
            risk.flagC = true;
            risk.flagJ = true;
            risk.flagM = true;
            risk.limitTwo = 3000;
            risk.limitThree = 1200;
            risk.flagF = true;
            risk.limitOne = 4000;
            risk.flagN = true;
            risk.limitFour = 1200;
            param.qpbocValue = risk;
            byte[] out = param.build();
            String str = HexUtil.bytesToHex(out, 0, out.length);
            ParamFile.write(str, quicsFile);
        } else {
            for (String line : processParams) {
                if (line.equals("null")) {
                    return null;
                } else {
                    param.parse(line);
                }
            }
        }
        return param;
    }

    /**
     * Saves a QvsdcParameter to qvsdcFile and caches its hex line, so getAidConfig stops writing
     * defaults. Always returns 0.
     */
    @Override
    public int setAidConfig(QvsdcParameter param) {
        kernelParams.clear();
        byte[] out = param.build();
        String str = HexUtil.bytesToHex(out, 0, out.length);
        ParamFile.delete(qvsdcFile);
        ParamFile.write(str, qvsdcFile);
        kernelParams.add(HexUtil.bytesToHex(out, 0, out.length));
        return 0;
    }

    /**
     * Saves a QpbocConfig to quicsFile and caches its hex line for getExtra. Always returns 0.
     */
    @Override
    public int setExtra(QpbocConfig param) {
        processParams.clear();
        byte[] out = param.build();
        String str = HexUtil.bytesToHex(out, 0, out.length);
        ParamFile.delete(quicsFile);
        ParamFile.write(str, quicsFile);
        processParams.add(HexUtil.bytesToHex(out, 0, out.length));
        return 0;
    }

    /**
     * Resets the AID list to the single default entry, saves it through setAidParam, and then
     * calls the native ClearAidFun. This mirrors getLength's reset of the key list. Always returns
     * 0.
     */
    @Override
    public int getRecordCount() {
        AidParameterList aidParam = new AidParameterList();
        AidParameter param = buildAidParam(HexUtil.padLeftHex("B0000003330101", 14), HexUtil.padLeftHex("0030", 4), true);
        aidParam.aids.add(param);
        setAidParam(aidParam);
        BwKernel.ClearAidFun();
        return 0;
    }

    /**
     * Copies the three arguments into the entry and fills every other field with a fixed value.
     * Each padLeftHex width equals the length of its string (6 for the two "9F3704" fields, 10 for
     * the three zero strings). getAidParam and getRecordCount both call it, so their default entry
     * matches.
     */
    public final AidParameter buildAidParam(byte[] aid, byte[] terminalType, boolean isRelate) {
        AidParameter entry = new AidParameter();
        entry.acquirerId = aid;
        entry.transactionData = terminalType;
        entry.hasMarker = isRelate;
        entry.terminalId = HexUtil.padLeftHex("9F3704", 6);
        entry.merchantData = HexUtil.padLeftHex("9F3704", 6);
        entry.cardData = HexUtil.padLeftHex("0000000000", 10);
        entry.issuerData = HexUtil.padLeftHex("0000000000", 10);
        entry.applicationData = HexUtil.padLeftHex("0000000000", 10);
        // These fixed numbers are stored exactly as written; nothing here scales or checks them.
        entry.versionNumber = 15000L;
        entry.terminalVersion = 10000L;
        entry.issuerDataLength = 0;
        entry.codeTableIndex = 0;
        entry.amountLimit = 6000L;
        entry.thresholdValue = 20000L;
        entry.targetPercent = 10000L;
        entry.maxTargetPercent = 5000L;
        return entry;
    }

    /**
     * Builds one TlvPair from two fixed hex strings. getDataList uses it on its default path and
     * returns it directly.
     */
    public final TlvPairList buildDefaultTacs() {
        TlvPairList data = new TlvPairList();
        TlvPair pair = new TlvPair(0);
        pair.firstValue = HexUtil.hexToBytes("373737345678904F");
        pair.secondValue = HexUtil.hexToBytes("00");
        data.items.add(pair);
        return data;
    }

    /**
     * The two entries share the same acquirerId bytes and differ only in terminalId and
     * transactionId. getRevoked writes and returns this list when its cache is empty.
     */
    public final ProfileList buildDefaultExceptions() {
        ProfileList data = new ProfileList();
        ProfileEntry entry = new ProfileEntry(0);
        entry.acquirerId = HexUtil.hexToBytes("A000000003");
        entry.terminalId = HexUtil.hexToBytes("F1");
        entry.transactionId = HexUtil.hexToBytes("022644");
        data.profiles.add(entry);
        ProfileEntry entry2 = new ProfileEntry(0);
        entry2.acquirerId = HexUtil.hexToBytes("A000000003");
        entry2.terminalId = HexUtil.hexToBytes("F2");
        entry2.transactionId = HexUtil.hexToBytes("122644");
        data.profiles.add(entry2);
        return data;
    }

    /**
     * Saves an AmexParameter to amexFile and caches its hex line, so getCapkInfo parses it instead
     * of rebuilding its 17 default records. Always returns 0.
     */
    @Override
    public int setConfig(AmexParameter param) {
        paypassParams.clear();
        byte[] out = param.build();
        String str = HexUtil.bytesToHex(out, 0, out.length);
        ParamFile.delete(amexFile);
        ParamFile.write(str, amexFile);
        paypassParams.add(HexUtil.bytesToHex(out, 0, out.length));
        return 0;
    }

    /**
     * With an empty cache it writes and returns the buildDefaultTacs list, not the empty list
     * created above. A cached "null" line returns the pairs parsed so far, never null.
     */
    @Override
    public TlvPairList getDataList() {
        TlvPairList list = new TlvPairList();
        if (tacLists.size() == 0) {
            TlvPairList entry = buildDefaultTacs();
            byte[] out = entry.build();
            String str = HexUtil.bytesToHex(out, 0, out.length);
            ParamFile.write(str, expFile);
            return entry;
        }
        for (String line : tacLists) {
            if (line.equals("null")) {
                return list;
            }
            list.parse(line);
        }
        return list;
    }

    /**
     * The default sets 21 boolean flags, three one-byte tag values, one TlvValue with four timing
     * numbers, and a 10-slot aidConfigs array in which only slot 0 is filled. The result is
     * written to pureFile without caching it. A cached "null" line makes it return null.
     */
    @Override
    public EmvTermConfig getPinParam() {
        EmvTermConfig entry = new EmvTermConfig(0);
        if (txnParams.size() == 0) {
            entry.bitFlag01 = true;
            entry.bitFlag02 = true;
            entry.bitFlag03 = false;
            entry.bitFlag04 = false;
            entry.bitFlag05 = true;
            entry.bitFlag06 = true;
            entry.bitFlag07 = false;
            entry.bitFlag08 = true;
            entry.bitFlag09 = true;
            entry.bitFlag10 = false;
            entry.bitFlag11 = true;
            entry.bitFlag12 = false;
            entry.bitFlag13 = true;
            entry.bitFlag14 = true;
            entry.bitFlag15 = true;
            entry.bitFlag16 = true;
            entry.bitFlag17 = true;
            entry.bitFlag18 = true;
            entry.bitFlag19 = true;
            entry.bitFlag20 = true;
            entry.bitFlag21 = false;
            entry.tagValue9F03 = HexUtil.hexToBytes("C0");
            entry.tagValue9F04 = HexUtil.hexToBytes("90");
            entry.tagValue9F05 = HexUtil.hexToBytes("00");
            TlvValue contactless = new TlvValue(0);
            contactless.flagE = true;
            contactless.flagF = true;
            contactless.flagA = true;
            contactless.flagC = true;
            contactless.flagG = true;
            // The four timing values are stored as plain numbers: 2500, 5000, 10000 and 6000.
            contactless.minDelay = 2500;
            contactless.maxDelay = 5000;
            contactless.timeout = 10000;
            contactless.intervalMs = 6000;
            contactless.flagJ = true;
            contactless.flagL = true;
            contactless.flagM = true;
            entry.tlvValue9F02 = contactless;
            // Slots 1 to 9 of aidConfigs stay null and are passed to build as they are.
            EmvAidConfig[] configs = new EmvAidConfig[10];
            EmvAidConfig config = new EmvAidConfig(0);
            // Each pad width equals the length of its string: 14, 80, 4 and 10 digits for the
            // padRightHex calls, and 18 for the padLeftHex call. The 80-digit string is the
            // concatenation of the tag names shown.
            config.acquirerId = HexUtil.padRightHex("D9999999991010", 14);
            config.setTagValue9F04(HexUtil.padRightHex("9F029F039F26829F369F279F109F1A955F2A9A9C9F379F35579F34845F345AC79F339F739F779F45", 80));
            config.setTagValue9F05(HexUtil.padRightHex("8C57", 4));
            config.setTagValue9F06(HexUtil.padRightHex("82959F7784", 10));
            config.setTagValue9F07(HexUtil.padLeftHex("010203040506070809", 18));
            configs[0] = config;
            entry.aidConfigs = configs;
            byte[] out = entry.build();
            String str = HexUtil.bytesToHex(out, 0, out.length);
            ParamFile.write(str, pureFile);
        } else {
            for (String line : txnParams) {
                if (line.equals("null")) {
                    return null;
                } else {
                    entry.parse(line);
                }
            }
        }
        return entry;
    }

    /**
     * Saves an EmvTermConfig to pureFile and caches its hex line for getPinParam. Always returns
     * 0.
     */
    @Override
    public int setPinParam(EmvTermConfig param) {
        txnParams.clear();
        byte[] out = param.build();
        String str = HexUtil.bytesToHex(out, 0, out.length);
        ParamFile.delete(pureFile);
        ParamFile.write(str, pureFile);
        txnParams.add(HexUtil.bytesToHex(out, 0, out.length));
        return 0;
    }

    /**
     * Replaces tacLists and expFile with the one hex line of list.build(). The cache is cleared
     * and the file deleted before build runs, so if build throws, both stay empty. Always returns
     * 0.
     */
    @Override
    public int setDataList(TlvPairList list) {
        tacLists.clear();
        ParamFile.delete(expFile);
        byte[] out = list.build();
        String str = HexUtil.bytesToHex(out, 0, out.length);
        ParamFile.write(str, expFile);
        tacLists.add(HexUtil.bytesToHex(out, 0, out.length));
        return 0;
    }

    /**
     * Uses encode and parseConfig instead of build and parse. A cached "null" line ends the loop
     * with break and returns what was parsed, so this never returns null, unlike the getters that
     * return null.
     */
    @Override
    public ConfigKernel getKeyInfo() {
        ConfigKernel info = new ConfigKernel();
        if (deviceConfigs.size() == 0) {
            byte[] out = info.encode();
            String str = HexUtil.bytesToHex(out, 0, out.length);
            ParamFile.write(str, configFile);
        } else {
            for (String line : deviceConfigs) {
                if (line.equals("null")) {
                    break;
                }
                info.parseConfig(line);
            }
        }
        return info;
    }

    /**
     * Saves a ConfigKernel through encode to configFile and caches its hex line for getKeyInfo.
     * Always returns 0.
     */
    @Override
    public int setCallbacks(ConfigKernel info) {
        deviceConfigs.clear();
        byte[] out = info.encode();
        String str = HexUtil.bytesToHex(out, 0, out.length);
        ParamFile.delete(configFile);
        ParamFile.write(str, configFile);
        deviceConfigs.add(HexUtil.bytesToHex(out, 0, out.length));
        return 0;
    }

    /**
     * The default builds four RiskParam objects with the same values as the other getters and 16
     * EmvConfig profiles, all disabled, with the same three amounts as getCapkInfo's 17 enabled
     * records. It writes them to qvsdcFile without caching. A cached "null" line makes it return
     * null.
     */
    @Override
    public QvsdcParameter getAidConfig() {
        QvsdcParameter param = new QvsdcParameter();
        if (kernelParams.size() == 0) {
            RiskParam first = new RiskParam();
            RiskParam second = new RiskParam();
            RiskParam third = new RiskParam();
            RiskParam fourth = new RiskParam();
            first.flagE = true;
            first.flagOne = true;
            first.flagC = true;
            first.flagJ = true;
            first.flagM = true;
            first.limitTwo = 3000;
            first.limitThree = 1200;
            first.flagF = true;
            first.limitOne = 4000;
            first.flagN = true;
            first.limitFour = 1200;
            second.flagE = true;
            second.flagOne = true;
            second.flagC = true;
            second.flagJ = true;
            second.flagM = true;
            second.limitTwo = 3000;
            second.limitThree = 1200;
            second.flagF = true;
            second.limitOne = 4000;
            second.flagN = true;
            second.limitFour = 1200;
            third.flagE = true;
            third.flagOne = true;
            third.flagC = true;
            third.flagJ = true;
            third.flagM = true;
            third.limitTwo = 3000;
            third.limitThree = 1200;
            third.flagF = true;
            third.limitOne = 4000;
            third.flagN = true;
            third.limitFour = 1200;
            fourth.flagE = true;
            fourth.flagOne = true;
            fourth.flagC = true;
            fourth.flagJ = true;
            fourth.flagM = true;
            fourth.limitTwo = 3000;
            fourth.limitThree = 1200;
            fourth.flagF = true;
            fourth.limitOne = 4000;
            fourth.flagN = true;
            fourth.limitFour = 1200;
            // The objects are assigned crosswise (first to the second slot, third to the first
            // slot). All four hold identical values, so this mapping matters only if one set is
            // changed.
            param.secondRiskParam = first;
            param.thirdRiskParam = second;
            param.firstRiskParam = third;
            param.fourthRiskParam = fourth;
            EmvConfig[] configs = new EmvConfig[16];
            // i runs from 1 to 16 and fills index i-1, so all 16 slots are set. Here enabled is
            // false, the opposite of getCapkInfo's records.
            for (int i = 1; i <= 16; i++) {
                configs[i - 1] = new EmvConfig();
                configs[i - 1].enabled = false;
                configs[i - 1].setAmountOther(12000);
                configs[i - 1].setAmountLimit(10000);
                configs[i - 1].setAmountAuthorized(20000);
            }
            param.profiles = configs;
            byte[] out = param.build();
            String str = HexUtil.bytesToHex(out, 0, out.length);
            ParamFile.write(str, qvsdcFile);
        } else {
            for (String line : kernelParams) {
                if (line.equals("null")) {
                    return null;
                } else {
                    param.parse(line);
                }
            }
        }
        return param;
    }
}

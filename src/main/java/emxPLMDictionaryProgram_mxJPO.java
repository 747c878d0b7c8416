/*
 * Provides three entry points: one clears the PLM dictionary cache, one returns the dictionary
 * definition stream as bytes, and one runs a one-time migration that turns attributes stored
 * through companion relationships into multivalued attributes. The migration is guarded by a
 * marker business object whose status attribute moves from NOT_STARTED to ON_GOING to FINISHED,
 * and it is read and written in short transactions around the MQL work. Between those transactions
 * the migration scans customized packages with MQL and builds a map from each attribute to its
 * owner. From that map it writes an MQL script to a temporary file, runs the script, and then
 * records FINISHED.
 */
import com.dassault_systemes.iPLMDictionaryCoreItf.IPLMDictionaryCoreFactory;
import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.dassault_systemes.iPLMDictionaryUnification.implementation.m1.IPLMDictionaryMqlCommand;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.Query;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class emxPLMDictionaryProgram_mxJPO {
	/**
	 * Set on each invalidateCache call and not read by any other method here.
	 */
	private IPLMDictionaryPublicItf _dico = null;
	
	static private String _traceName = "PLMDictionaryJPO";
	static private String _traceMigrMVal = "PLMDictionaryMigrMVal";

    static private final String MARKER_TYPE = "VPLMDataMigration";
    static private final String MARKER_NAME = "KWDDMAMValAttributes";
	static private final String MX_MIGSTATUS_ATTR = "VPLMsys/MigrationStatus";
    static private final String NOT_STARTED = "NOT_STARTED";    
    static private final String FINISHED_STATUS = "FINISHED";
    static private final String ON_GOING = "ON_GOING";
	
    /**
     * The context and arguments are ignored, so creating an instance has no side effects.
     */
    public emxPLMDictionaryProgram_mxJPO (Context context, String [] args ) throws Exception {
    	
    }
    
    
    
	/**
	 * Any exception from getting or invalidating the dictionary is printed and logged at debug
	 * level, and 0 is still returned, so the result does not show whether the cache was reset.
	 */
	public int invalidateCache (Context context, String [] args ) throws MatrixException {
		Logger logger = LoggerFactory.getLogger(_traceName);
		IPLMDictionaryPublicFactory aDictionaryFactory = new IPLMDictionaryPublicFactory();
		logger.debug("invalidateCache : IPLMDictionaryPublicFactory got.");

		try {

			_dico=aDictionaryFactory.getDictionary();
			logger.debug("invalidateCache : PLMDictionary got.");

			_dico.invalidate(context);
			System.out.println("INFO: PLMDictionary cache reseted.");

		} catch (Exception e) {
			logger.debug("invalidateCache : Cannot get PLMdictionary  ");
			e.printStackTrace();
		}

		return 0;
	}

	
	/**
	 * Both filter lists are empty, and the text is turned into bytes with the platform default
	 * charset; any failure is rethrown unchecked, with the cause only in the message text.
	 */
	public byte[] buildDefinitionstream(Context context, final String[] args) throws MatrixException {
		System.out.println("get the PLM Dictionary Stream through JPO (Start)");
		IPLMDictionaryCoreFactory aDictionaryFactory = new IPLMDictionaryCoreFactory();
		StringWriter dicoStream = new StringWriter();
		try {
			aDictionaryFactory.getDictionary().buildDefinitionStream(context, new ArrayList<String>(),new ArrayList<String>(),dicoStream);
			dicoStream.flush();
			dicoStream.close();
			System.out.println("get the PLM Dictionary Stream through JPO (End)");
			return dicoStream.getBuffer().toString().getBytes();
		} catch (Exception e) {
			throw new RuntimeException("Unable to get dictionary stream: " + e);
		}
	}
	
	public int migrMValAttributes (Context context, String [] args ) throws Exception {

		String EXCEPTION_MESSAGE = "TRANSACTION MUST NOT BE ALREADY STARTED!! ";
		Logger logger = LoggerFactory.getLogger(_traceMigrMVal);

		logger.debug("migrMValAttributes : Start.");

		// The method must run outside a transaction because it opens and commits its own
		// transactions.
		if (context.isTransactionActive()) {

			System.err.println(EXCEPTION_MESSAGE);

			throw new Exception(EXCEPTION_MESSAGE);
		}

		context.setApplication("VPLM");

        // This transaction covers creating the marker when it is absent and reading or advancing
        // its status.
        context.start(true, true, true);

		if (null == getMarker(context)) {
			createMarker(context);
		}
		
		String boStatus = getMigrationStatus(context);

		// A FINISHED status ends the run with no changes, while ON_GOING is left as it is, so a
		// run that was cut short can be started again.
		if (FINISHED_STATUS.equals(boStatus)) {
			String strMsg = "\n\n ENOVIA KWD/DMA multivalutated attributes migration already executed...\n\n";
			System.err.println(strMsg);
			logger.debug(strMsg);
			context.abort();
			return 0;
		}
		else if (NOT_STARTED.equals(boStatus)) {			
			setMigrationStatus(context, ON_GOING);
		}
		
		// Committing here stores ON_GOING before any schema is changed.
		context.commit();
		
		HashMap<String,String> mapAttrOwner = new HashMap<String, String>();

		IPLMDictionaryMqlCommand mqlLsPackages       	= new IPLMDictionaryMqlCommand();
		IPLMDictionaryMqlCommand mqlPrintPackages       	= new IPLMDictionaryMqlCommand();
		IPLMDictionaryMqlCommand mqlListRel      	= new IPLMDictionaryMqlCommand();
		IPLMDictionaryMqlCommand mqlRun      	= new IPLMDictionaryMqlCommand();

		// Each result line lists the members of one package, separated by commas.
		mqlLsPackages.append("list package VPLMpac/* where 'property[IRPCCusto].value==\"TRUE\"' select member dump;");

		logger.debug("migrMValAttributes : Start.");
		List<String> results = mqlLsPackages.tokenizedMql(context,"\n");
		logger.debug("migrMValAttributes : # of objets to review "+results.size()+".");

		for(String resultsLs : results) {

			// Because the delimiters are returned as tokens, each comma comes back as a token of
			// its own, fails every prefix test and is skipped.
			StringTokenizer parsePack = new StringTokenizer(resultsLs,",",true);
			while (parsePack.hasMoreElements()) {
				String typeObj = parsePack.nextToken();

				if (typeObj.startsWith("type ") || typeObj.startsWith("interface ") || (typeObj.startsWith("relationship ") && isAnInstance(typeObj))) {

					mqlPrintPackages.append("print "+typeObj+" select immediateattribute.name dump |;");

					List<String> resultsPrPack = mqlPrintPackages.tokenizedMql(context);
					for (String attName : resultsPrPack) {

						// a multivalued attribute has a companion relationship of the same name under VPLMrel/
						String relName = attName.replaceFirst("VPLMatt/", "VPLMrel/");
						mqlListRel.append("list relationship "+relName+";");

						// A non-empty listing means the companion relationship exists, which marks
						// the attribute as one to migrate.
						String resultsInMql = mqlListRel.mql(context);
						if (!resultsInMql.isEmpty()) {

							// The name must have at least three slash-separated parts, such as
							// VPLMatt/Part/Color, or reading tokens[2] throws.
							String[] tokens = attName.split("/");
							String ownerName=null;
							String attrNameTemp = tokens[2];
							String ownerType=null;

							if (typeObj.startsWith("type")) {
								ownerType = "type ";
								ownerName = typeObj.replace("type ", "");
								// The map is keyed by attribute name, so if two owners report the
								// same attribute, the later one replaces the earlier.
								mapAttrOwner.put(attName, ownerName);
							} else if (typeObj.startsWith("interface")) {
								ownerType = "extension ";
								ownerName = typeObj.replace("interface ", "");
								mapAttrOwner.put(attName, ownerName);
							} else {
								ownerType = "instance ";
								ownerName = typeObj.replace("relationship ", "");
								mapAttrOwner.put(attName, ownerName);
							}
							logger.debug("migrMValAttributes :"+attrNameTemp + " is a multival att, it is owned by the "+ownerType+" "+tokens[1]);

						}

					}
				}
			}
		}

		String strMigrMVal = "";
		Set<Map.Entry<String, String>> attributesSet = mapAttrOwner.entrySet();
		for (Map.Entry<String, String> attributeToMigr : attributesSet) {
			// For example, the key VPLMatt/Part/Color with owner VPLMtyp/Part gives att Color,
			// ownerName Part and ownerType type, so the script uses VPLMatt/Part/Color and
			// VPLMrel/Part/Color.
			String att = attributeToMigr.getKey().split("/")[2];
			String ownerFullName = attributeToMigr.getValue();
			String ownerName = ownerFullName;
			
			String ownerType = null;
			
			if (ownerName.startsWith("VPLMtyp/")) {
				ownerName = ownerName.replace("VPLMtyp/", "");
				ownerType = "type";
			}
			else if (ownerName.startsWith("VPLMitf/")) {
				ownerName = ownerName.replace("VPLMitf/", "");
				ownerType = "interface";
			}
			else if (ownerName.startsWith("VPLMrel/")) {
				ownerName = ownerName.replace("VPLMrel/", "");
				ownerType = "relationship";
			}
			else {
				// An owner with an unknown prefix stops the whole run before any script is
				// written, and the marker stays ON_GOING.
				System.out.println("migrMValAttributes :  cannot find the owner of "+ownerName);
				throw new MatrixException();
			}
			
			String attFullName = "VPLMatt/"+ownerName+"/"+att;
			
			strMigrMVal += "# treatement of "+attFullName+" in "+ownerFullName+";\n";
			strMigrMVal += "start transaction;\n";
			strMigrMVal += "mod "+ownerType+" "+ownerFullName+" remove attribute "+attFullName+";\n";
			
			// The attribute is detached and renamed first so that its original name is free for
			// the copy, which is then made multivalued and attached again under that name.
			String tmpAttFullName = "temp_"+attFullName;
			strMigrMVal += "mod attribute "+attFullName+" name "+tmpAttFullName+";\n";

			strMigrMVal += "copy attribute "+tmpAttFullName+" "+attFullName+";\n";
			strMigrMVal += "mod attribute "+attFullName+" multivalue;\n";
			strMigrMVal += "mod "+ownerType+" "+ownerFullName+" add attribute "+attFullName+";\n";
			
			String relFullName = "VPLMrel/"+ownerName+"/"+att;
			strMigrMVal += "commit transaction;\n";
			// The transition runs between the two transactions and copies the values held on the
			// relationship, in VPLMsys/RANK order, into the new multivalued attribute; only then
			// are the temporary attribute and the relationship deleted.
			strMigrMVal += "transition attribute from "+tmpAttFullName+" relationship "+relFullName+" orderby VPLMsys/RANK to "+attFullName+" cleanup;\n";

			strMigrMVal += "start transaction;\n";
			strMigrMVal += "delete attribute "+tmpAttFullName+";\n";
			strMigrMVal += "delete rel "+relFullName+";\n";
			strMigrMVal += "commit transaction;\n";			
		}

		logger.debug("migrMValAttributes : Migration script= "+strMigrMVal);
		
		String fileName=getTmpDir()+"KWDDMAMigrMVal.mql";
		
		try {
			FileWriter fstream = new FileWriter(fileName);

			fstream.write(strMigrMVal);
			fstream.close();

		} catch (IOException e) {
			e.printStackTrace();
			logger.debug("migrMValAttributes : End with error.");
			// If the script cannot be written, 1 is returned and the marker keeps its ON_GOING
			// status.
			return 1;
		}

		logger.debug("migrMValAttributes : about to run "+fileName);

		mqlRun.append("run "+fileName+";");
		// The script output is only logged, so the status below is set to FINISHED whatever the
		// script reports.
		String runResult = mqlRun.mql(context);

		logger.debug("migrMValAttributes : Execution end. Result is : "+runResult);
		
		logger.debug("migrMValAttributes : End.");

        // A new transaction is needed because the earlier one was committed before the script ran.
        context.start(true, true, true);

        setMigrationStatus(context, FINISHED_STATUS);

        context.commit();

		return 0;
	}
	/**
	 * True when the name has at most one slash: "relationship VPLMrel/Foo" qualifies, but
	 * "relationship VPLMrel/Foo/Bar" does not.
	 */
	private boolean isAnInstance(String typeObj) {
		return typeObj.indexOf("/") == typeObj.lastIndexOf("/");
	}
	/**
	 * Adds a trailing separator to the system temp directory and uses the KWDDMAMValMigr
	 * subdirectory if it exists or can be created; otherwise it falls back to the temp directory
	 * itself.
	 */
	private static String getTmpDir() {
		
				
			String tmpDir = System.getProperty("java.io.tmpdir");    
			String delim = System.getProperty("file.separator"); 
			if (!tmpDir.endsWith(delim)) {
				tmpDir += delim;
			}

			String migrDir = tmpDir + "KWDDMAMValMigr";
			File fDir = new File(migrDir);

			if (fDir.exists()) {
				tmpDir = migrDir + delim;		
			}
			else {
				if (fDir.mkdir()) {
					tmpDir = migrDir + delim;
				}

			}

			return tmpDir;
	}
	/**
	 * Creates the marker with revision "---" in vault "vplm" and an initial status of NOT_STARTED.
	 */
	static private BusinessObject createMarker(Context context) throws MatrixException, IOException
	{
		AttributeList attributes = new AttributeList();
		attributes.addElement(new Attribute(new AttributeType(MX_MIGSTATUS_ATTR), NOT_STARTED));
		BusinessObject bo = new BusinessObject(MARKER_TYPE, MARKER_NAME, "---", "vplm");
		bo.create(context, "VPLMDataMigration_Policy", null , attributes);
		return bo;
	}


	/**
	 * Subtypes of the marker type are matched as well, and the marker is returned only when
	 * exactly one object matches; zero or several matches give null.
	 */
	static private BusinessObjectWithSelect  getMarker(Context context) throws MatrixException 
	{
		StringList busSelect = new StringList();
		busSelect.add("attribute[" + MX_MIGSTATUS_ATTR + "]");

		Query query = new Query();
		query.open(context);
		query.setVaultPattern("vplm");
		query.setBusinessObjectType(MARKER_TYPE);
		query.setWhereExpression("name == " + MARKER_NAME);
		query.setExpandType(true);
		BusinessObjectWithSelectList markerList = query.selectTmp(context, busSelect);

		if (markerList.size() == 1) {
			return markerList.getElement(0);
		}
		else {
			return null;
		}
	}

	/**
	 * Looks the marker up again and assumes it exists, since a null result would throw when the
	 * values are set.
	 */
	static private void setMigrationStatus(Context context, String value) throws MatrixException, IOException
	{
		AttributeList attributes = new AttributeList();
		attributes.addElement(new Attribute(new AttributeType(MX_MIGSTATUS_ATTR), value));
		BusinessObjectWithSelect marker = getMarker(context);
		marker.setAttributeValues(context, attributes);
		marker.update(context);
	}
	
	public static String getMigrationStatus(Context context) throws MatrixException, IOException
	{
		BusinessObjectWithSelect marker = getMarker(context);
		// A missing marker is reported as NOT_STARTED.
		return null == marker ? NOT_STARTED : marker.getSelectData("attribute[" + MX_MIGSTATUS_ATTR + "]");
	}

}

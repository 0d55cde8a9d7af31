package com.drararix.cto.common;

import com.drararix.cto.core.TestSuiteManager;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestExecutionStep 
{
	private TestScenario parent = null;
	private ApplicationType appType = null;
	private String[] programParams = null;

	// only for data validator and migration toolkit.
	private String connectionFileName = null;
	
	/**
	 * Expects exactly two tokens: the program name and its parameter string. An unknown name still
	 * builds a step, typed UNKWON_APPLICATION.
	 */
	public TestExecutionStep(String[] currentLineTokens) throws TestSuiteException
	{
		if(currentLineTokens.length != 2)
			throw new TestSuiteException("Invalid number of arguments for test scenario execution.");
		
		this.appType = ApplicationType.getApplicationType(currentLineTokens[0].trim());
		
		setAppParametersParsed(currentLineTokens[1]);	
	}

	private void setAppParametersParsed(String appParameters)
	{
		// Blank parameters leave programParams null.
		if(appParameters == null || appParameters.trim().equals("")) return; 
		
		ArrayList<String> params = new ArrayList<String>();
		// A token is a run of non-space characters or a quoted string. For example, -a "x y" 'z'
		// yields -a, x y and 'z': double quotes are stripped, single quotes are kept.
		Matcher m = Pattern.compile("[^\\s\"']+|\"([^\"]*)\"|'([^']*)'").matcher(appParameters);
		while(m.find()) 
		{
			// Only the whole match, group 0, is added.
			if(m.group(0).contains("\""))
				params.add(m.group(0).replaceAll("\"", ""));
			else
				params.add(m.group(0));
		}
		
		programParams = new String[params.size()];
		params.toArray(programParams);			
	}

	public void setParentTestScenario(TestScenario parent) { this.parent = parent; }
	public TestScenario getParentTestScenario() { return this.parent; }
	
	public ApplicationType getApplicationType() { return this.appType; }
	public String getApplicationName() { return this.appType.getApplicationName();}
    public String getProgramJavaClassName() { return appType.getProgramJavaClassName(); }

    /**
     * Trims each parameter and rewrites it in place. A .sql name gets the test case directory
     * prefix, e.g. t1.sql becomes <tests dir>/<case name>/t1.sql. A token starting with @ is
     * resolved through Utilities. A second getProgramParameters call would prefix the paths again.
     */
    private void prepareSQLParameters()
  	{  		
  		for(int index = 0; index < this.programParams.length; index++)
  		{
  			programParams[index] = programParams[index].trim();
  			
  			if(programParams[index].endsWith(".sql")) // for sql files.
  				this.programParams[index] = 
  					TestSuiteManager.getAllTestCasesDir() + File.separator + 
  					parent.getParentTestCase().getTestCaseDirectoryName() + File.separator + 
  					programParams[index];
  			else if(programParams[index].length() > 1 && programParams[index].startsWith("@")) // for place-holders.
  				programParams[index] = Utilities.getPlaceHolderValueFor(null, programParams[index]);
  		}
  	}
    
    // for RS executions and for all other utilities.
	private void prepareOtherAppParameters() throws TestSuiteException
	{
		String replicationServerConnectionFile = "";
		
		// get the path of property files, sql files and place-holders.
		for(int index = 0; index < programParams.length; index++)
		{			
			// .properties names resolve under the configuration directory and .sql names under the
			// test case directory. Any other token may hold several @name@ tags at any position.
			if(programParams[index].endsWith(".properties"))
			{
				this.programParams[index] = TestSuiteManager.getConfigurationDir() + File.separator + this.programParams[index];
			}
			else if(programParams[index].endsWith(".sql")) // for sql files.
  				this.programParams[index] = 
  					TestSuiteManager.getAllTestCasesDir() + File.separator + 
  					parent.getParentTestCase().getTestCaseDirectoryName() + File.separator + 
  					programParams[index];
			else
			{
  				// for places holders starting with @placeholder@.
  				// for place-holders starting with . (i.e. starting with @placeholder@.). 
  				Matcher tagMatcher =  Pattern.compile("@([\\w]+)@").matcher(this.programParams[index]);
				while(tagMatcher.find())
				{
					String tagName = tagMatcher.group(1);
	        				
					// Tags are looked up in lower case, so @DBHOST@ and @dbhost@ read the same
					// property. A missing tag aborts with TestSuiteException.
					String tagValue = Utilities.getPlaceHoldersList().getProperty(tagName.toLowerCase());
					if(tagValue == null)
					{
						throw new TestSuiteException("Place holder " + tagName + " not found");
					}
						
					// replace swaps every occurrence of this tag in the token.
					programParams[index] = programParams[index].replace("@"+tagName+"@", tagValue);
				}
			}
		}
	}
	
	// get the connection file name if any.
	public String getConnectionFileName()
	{
		return this.connectionFileName;
	}
	
	// for data validator and for migration toolkit.
  	private void prepareDVorMTKParameters() throws TestSuiteException
  	{
		//to get the connection name property file name.
		for(int index = 0; index < programParams.length; index++)
		{
			// The connection file name is the option's value up to ".properties", e.g.
			// "src.properties" gives "src". A value without ".properties", or one starting with
			// it, leaves connectionFileName null.
			if(programParams[index].equals("-cc") || programParams[index].equals("--custom-connection"))
			{
				index++;
				if(index < programParams.length)
				{
					if(programParams[index] != null)
					{
						int pos = programParams[index].indexOf(".properties");
						if(pos > 0)
						{
							this.connectionFileName = programParams[index].substring(0, pos);
						}
					}
					break;
				}
			}
		}
		
  		
  		for(int index = 0; index < programParams.length; index++)
  		{
  			//for places holders starting with @placeholder@.
  			// for place-holders starting with . (i.e. starting with @placeholder@.). 
  			if(programParams[index].length() > 1 && programParams[index].startsWith("@"))
  			{
  				String tagName = programParams[index];
        				
  				// The tag name is the text between the first and the last @.
  				tagName = tagName.substring(tagName.indexOf("@") + 1, tagName.lastIndexOf("@"));
  				
  				String tagValue = Utilities.getPlaceHoldersList().getProperty(tagName.toLowerCase());
  				if(tagValue == null)
  					throw new TestSuiteException("Place holder " + tagName + " not found");
  				
  				if(programParams[index].indexOf(".") > 0)
  				{
  					String [] parts = programParams[index].split("\\.");
  					programParams[index] = tagValue + "." + parts[1];
  				}
  				else
  					programParams[index] = tagValue;
  			}
  		}
  		
  		// if a connection file is given, remove the option and its value from the parameters.
  		if(this.connectionFileName != null)
  		{
  			// connectionFileName is set only when the option had a value, so both of these tokens
  			// exist to drop.
  			String[] dvmtkProgramParams = new String[programParams.length - 2];
  			
  			int indexDest = 0;
  			int indexSrc = 0;
  			while(indexSrc < programParams.length)
  			{
  				if(!programParams[indexSrc].equals("-cc") && !programParams[indexSrc].equals("--custom-connection"))
  					dvmtkProgramParams[indexDest++] = programParams[indexSrc++]; 
  				else
  					indexSrc += 2;
  			}
  			this.programParams = dvmtkProgramParams;
  		}
  	}
	
	/**
	 * Rewrites paths and placeholders according to the type before returning. BENCHMARKSQL and
	 * BENCHMARKSQL_LOADER pass through unchanged. WAIT, BENCHMARKSQL_SQL, BASH_EXECUTOR and the
	 * command-line tools go to prepareOtherAppParameters. A step with blank parameters gives null.
	 */
	public String[] getProgramParameters() throws TestSuiteException
	{
		if(this.programParams == null) return null;
		switch(this.appType)
		{
        	case CTO_SQL_EXECUTOR: {prepareSQLParameters(); break;}
        	case DATA_VALIDATOR:
        	case MIGRATION_TOOLKIT: {prepareDVorMTKParameters(); break;}
        	case BENCHMARKSQL: 
			case BENCHMARKSQL_LOADER:
			{ break;}
        	//for rs and all other utilities.
        	default: {prepareOtherAppParameters(); break;}
		}
		return this.programParams;
	}

	/**
	 * A WAIT step with exactly one integer parameter waits that many seconds. Anything else,
	 * including a non-numeric value or no parameters, gives 60.
	 */
	public int getWaitDurationInSeconds()
	{
		if(ApplicationType.WAIT == this.appType && this.programParams != null && this.programParams.length == 1)
		{
			try
			{
				return Integer.valueOf(this.programParams[0]);
			}
			catch(NumberFormatException ex){}			
		}
		
		return 60; // seconds = 1 min. 
	}

	// path +name of the folder.
  	public String getDataValidatorOutputDirPath()
  	{  		
  		// The step must be attached to a scenario that is attached to a test case.
  		return TestSuiteManager.getTestCasesErrorLoggingDir() 
  				+ File.separator 
  				+ this.parent.getParentTestCase().getTestCaseDirectoryName();
  	}
}

package com.drararix.cto.core;

import com.drararix.conf.ConnectionAttributes;
import com.drararix.cto.common.Utilities;
import com.drararix.cto.database.ConnectionManager;
import com.drararix.cto.database.DatabaseInformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Executes all SQL commands in the SQL script
 * 
 */
public class SQLScriptExecutor {
	
	private static SQLScriptExecutor instance = null;
	
	// Database information object instance
	private static DatabaseInformation dbInfo = null;
	
	// Constants for returned status values from prepareNextSQLCommand() method
	private static int NO_MORE_SQL_COMMAND = -1;
	private static int SQL_OK = 1;
	private static int SQL_FAILED = 2; // Not used
	
	// Words that open and close a BEGIN..END block. An END may carry its block's label (END outer;),
	// while END IF, END LOOP and the like close no block.
	private static final Pattern BLOCK_BEGIN = Pattern.compile("\\bBEGIN\\b");
	private static final Pattern BLOCK_END = Pattern.compile("\\bEND(\\s+(?!(IF|LOOP|CASE|WHILE|REPEAT|FOR)\\b)\\w+)?\\s*;");
	
	// File name containing place holders
	private static String placeHolderFileName = null;
	
	// File name containing connection properties
	private static String connPropFileName = null;
	
	// File name containing complete SQL script
	private static String sqlScriptFileName = null;	
	
	// Current index pointer for iterating through the SQL script
	private static int currentIndex;	
	
	// String length of the SQL script
	private static int sqlScriptTextLength;
	
	// Whole SQL script, loaded when database related entities are initialized
	private static StringBuffer sqlScript = null;
	
	// Flag to indicate if running in test automation mode or not
	private static boolean testAutomation = false;
	
	// Flag to indicate if placeholders are used in SQL script or not
	private static boolean usePlaceHolder = false;
	
	// Flag to indicate if SQL errors will be ignored or not
	private static boolean ignoreSQLErrros = false;
	
	// Length of the longest place holder (e.g, @LONG_STR@) in SQL script
	private static int longestPlaceHolderStrLength = 0;
	
	// JDBC objects
	private static Statement stmt = null;
	private static Connection conn = null;
	
	/**
	 * Properties list containg place holders and corresponding values
	 */
	private Properties placeHoldersList = null;
	
	/**
	 * Character read from the loaded SQL script
	 */
	private char readChar;
	
	/**
	 * Flag to indicate whether raw character data will be read further
	 */
	private boolean readMore;
	
	/**
	 * Temporary string variable used by methods for saving "already extracted substring" from SQL Scripts
	 */
	private String tempString = null;
	
	/**
	 * Temporary variable storing next SQL Command from a SQL Script file
	 */
	private StringBuffer nextSqlCommand = new StringBuffer();
	
	/**
	 * Prevents creation of instances of this class "from outside"
	 */
	private SQLScriptExecutor() {}
	
	/**
	 * Creates all the necessary entities (objects) required for SQLScriptExecutor to work
	 * before executing the SQLScripts
	 * @param connPropFileName
	 * @param sqlScriptFileName
	 * @param placeHolderFileName
	 * @param usePlaceHolder
	 * @param testAutomation
	 * @param ignoreSQLErrros
	 * @throws SQLException
	 */
	public void initializeDatabaseRelatedEntities(
			String connPropFileName, 
			String sqlScriptFileName, 
			String placeHolderFileName, 
			boolean usePlaceHolder,
			boolean testAutomation,
			boolean ignoreSQLErrros) throws SQLException {
	    
	    // These are stored before loading because the loaders read sqlScriptFileName and the
	    // execution loop reads the two flags.
	    SQLScriptExecutor.connPropFileName = connPropFileName;
	    SQLScriptExecutor.sqlScriptFileName = sqlScriptFileName;
	    SQLScriptExecutor.placeHolderFileName = placeHolderFileName;
	    SQLScriptExecutor.usePlaceHolder = usePlaceHolder;
	    SQLScriptExecutor.testAutomation = testAutomation;
	    SQLScriptExecutor.ignoreSQLErrros = ignoreSQLErrros;
        
        if(SQLScriptExecutor.usePlaceHolder) loadSQLScriptHavingPlaceHolders();
        else loadSQLScriptHavingNoPlaceHolder();
        
        // The read position is reset so that each newly loaded script is read from its start, and
        // an unterminated last command of the previous script is dropped.
        currentIndex = 0;
        nextSqlCommand.setLength(0);
        sqlScriptTextLength = sqlScript.length();
        
        conn = null;
        // A stand-alone run loads no configuration, so it has no connection list.
        if(Utilities.getConnectionList() != null) for(ConnectionAttributes connAttr : Utilities.getConnectionList()){
            
            // If the connection's database ID matches the specified connection property file name,
            // retrieve and save database information and open a connection.
            if(connAttr.getDbID().equalsIgnoreCase(connPropFileName)) {
                
                dbInfo = ConnectionManager.getInstance().getDatabaseInformationFor(connAttr); 

                conn = ConnectionManager.getInstance().getConnection(dbInfo);
                break;
            }
        }
        
        // No configured connection has this ID, so it names a connection info file.
        if(conn == null) {
            
            dbInfo = ConnectionManager.getInstance().getDatabaseInformationFor(connPropFileName);
            conn = ConnectionManager.getInstance().getConnection(dbInfo);
        }
        stmt = conn.createStatement();
	}

	/**
	 * Closes connection and statement objects used for database related operations
	 */
	public void cleanupDatabaseRelatedEntities(){

		// Both the statement and the connection are closed, the statement first.
		ConnectionManager.closeStatement(stmt);
		ConnectionManager.closeConnection(conn);
	}
	
	/**
	 * Returns single instance of this class
	 * @return instance of this class used by all
	 */
    public static SQLScriptExecutor getInstance() {
        
        // The instance is created on first call. Most state is static, so it is shared regardless
        // of instance.
        return (instance != null) ? instance : (instance = new SQLScriptExecutor());
    }
    
    /**
     * Initializes private place holders list object that will contain all the 
     * place holders and their value 
     * 
     * @throws IOException 
     */
    private void initializePlaceHoldersList() throws IOException {
    	
        FileInputStream fis = null;
        
        try {
            placeHoldersList = new Properties();
            fis = new FileInputStream(placeHolderFileName);
            
            // Loading all placeholder information
            placeHoldersList.load(fis);
        }
        finally
        {
            Utilities.closeFile(fis);
        }
    }
    
    /**
     * Finds the length of the longest key (placeholder text String), in the places holder list object
     */
    private void setLongestPlaceHolderStrLength() {
    	
        Set<Object> allKeys = placeHoldersList.keySet();
        int strLength = 0;
        
        for(Object key : allKeys){
           
            strLength = key.toString().length();
            // longestPlaceHolderStrLength is static and never reset, so it only grows across
            // calls.
            if(strLength > longestPlaceHolderStrLength) longestPlaceHolderStrLength = strLength;
        }
    }
    
	/**
	 * Loads the SQL script having place holders without parsing or removing them
	 * from the SQL script. It replaces the SQL place holders with their corresponding
	 * values (by looking up in the place holders properties list object)
	 * 
	 *  @throws SQLException Should be caught in the caller method
	 */
	public void loadSQLScriptHavingPlaceHolders() throws SQLException {

        RandomAccessFile reader = null;
		String line = null;
		String trimmedLine = null;
		
		try {
            reader = new RandomAccessFile(new File(sqlScriptFileName), "r");
            sqlScript = new StringBuffer();

            int firstIndex = 0;
            int secondIndex = 0;
            String parameterName = null;
            String parameterValue = null;

            // A stand-alone run has no suite place holders, so they come from the place holder file.
            Properties placeHolders = Utilities.getPlaceHoldersList();
            if(placeHolders == null) {

                initializePlaceHoldersList();
                setLongestPlaceHolderStrLength();
                placeHolders = placeHoldersList;
            }

            // Reading the file line by line and preparing a single file
            while ((line = reader.readLine()) != null) {

                trimmedLine = line.trim();
                
                // Ignore empty lines and "comment-only" lines
                if (trimmedLine.equals("") || trimmedLine.startsWith("/") || trimmedLine.startsWith("--") || trimmedLine.startsWith("/*")) {
                    
                    // If comment block encountered, skip all lines until comment block is over
                    if(trimmedLine.trim().startsWith("/*") && !trimmedLine.endsWith("*/")) {
                        
                        while(true) {
                            
                            if((line = reader.readLine()) != null && !line.trim().endsWith("*/")) continue;
                            break;
                        }
                    }
                    
                    continue;
                }
                
                // Replace place holders of the form @NAME@ with their values from the place holders list;
                // unknown place holders are kept as they are
                while(!trimmedLine.equals("")) {
                    
                    // Placeholders are @NAME@ pairs. For example, "INSERT INTO @TBL@ VALUES(1);"
                    // with tbl=emp becomes "INSERT INTO emp VALUES(1);". A single '@' leaves the
                    // rest of the line unchanged.
                    firstIndex = trimmedLine.indexOf("@");
                    if(firstIndex < 0) { // If no placeholder found, append the whole line
                        
                        sqlScript.append(trimmedLine).append('\n');
                        trimmedLine = ""; // This will make sure that the while-loop will terminate
                        continue;
                    }
                    
                    secondIndex = trimmedLine.indexOf("@", firstIndex + 1);
                    if(secondIndex < 0) { // This is the case when no matching "@" is found. So simply append the line
                        
                        sqlScript.append(trimmedLine).append('\n');
                        trimmedLine = ""; // This will make sure that the while-loop will terminate
                        continue;
                    }
                    // Now we have everything to extract the parameter name
                    parameterName = trimmedLine.substring(firstIndex + 1, secondIndex);
                    
                    // Looking for corresponding value against the place holder
                    parameterValue = placeHolders.getProperty(parameterName.toLowerCase());
                    // Preparing a new line by replacing the place holders
                    sqlScript.append(trimmedLine.substring(0, firstIndex)).append(parameterValue == null ? "@" + parameterName + "@" : parameterValue);
                    
                    if((secondIndex + 1) < trimmedLine.length()) trimmedLine = trimmedLine.substring(secondIndex + 1);
                    else { sqlScript.append('\n'); trimmedLine = ""; } // the line ends with this place holder
                }
            }
        } catch (FileNotFoundException e) {

            throw new SQLException(e.getMessage());
        } catch (IOException e) {

            throw new SQLException(e.getMessage());
        } finally {

            Utilities.closeFile(reader);
        }
	}
	
    /**
     * Loads the SQL script without replacing any place holder
     * 
     *  @throws SQLException
     */
    public void loadSQLScriptHavingNoPlaceHolder() throws SQLException {

        RandomAccessFile reader = null;
        String line = null;
        String trimmedLine = null;

        try {
            reader = new RandomAccessFile(new File(sqlScriptFileName), "r");
            sqlScript = new StringBuffer();

            // Reading the file line by line and preparing a single file
            while ((line = reader.readLine()) != null) {

                trimmedLine = line.trim();
                
                // Ignore empty lines and "comment-only" lines
                if (trimmedLine.equals("") || trimmedLine.startsWith("/")
                        || trimmedLine.startsWith("--") || trimmedLine.startsWith("/*")) {
                    
                    // If comment block encountered, skip all lines until comment block is over
                    if(trimmedLine.trim().startsWith("/*") && !trimmedLine.endsWith("*/")) {
                        
                        while(true) {
                            
                            if((line = reader.readLine()) != null && !line.trim().endsWith("*/")) continue;
                            break;
                        }
                    }
                    
                    continue;
                }
                sqlScript.append(trimmedLine).append("\n");
            }
        } catch (FileNotFoundException e) {

            throw new SQLException(e.getMessage());
        } catch (IOException e) {

            throw new SQLException(e.getMessage());
        } finally {

            Utilities.closeFile(reader);
        }
    }
	
	/**
	 * Reads the SQL command (a complete DDL, DML or PL/SQL statement)
	 * from the SQL script text
	 *
	 * @return SQL_OK if a next SQL command is prepared, or NO_MORE_SQL_COMMAND
	 * @throws SQLException Any Exception is thrown to the caller method
	 */
    public int prepareNextSQLCommand() throws SQLException {
        
        readMore = true;
        
        while (readMore && (currentIndex < sqlScriptTextLength)) {
            
            readChar = sqlScript.charAt(currentIndex++);

            // Every ';' ends a command, including one inside a quoted literal, and the ';' itself
            // is not kept.
            if (readChar == ';') {// end of the current SQL command
                
                // An "exit" command is discarded
                if(!nextSqlCommand.toString().trim().equalsIgnoreCase("exit"))
                    readMore = false;
                else
                  nextSqlCommand.setLength(0);  
                
                continue;
            }
            // Other than ";", all characters are appended
            nextSqlCommand.append(readChar);

        }

        int len = nextSqlCommand.length();
        // Contains more than 5 letters? Handle BEGIN..END block if required
        if (len > 5) {
            
            tempString = nextSqlCommand.toString().trim(); 
            
            // Is first 5 letters equal to "BEGIN"? 
            if(tempString.length() > 5 && tempString.substring(0, 5).toUpperCase().startsWith("BEGIN")) {
                
                nextSqlCommand.append(";");

                // read until the END that closes the first BEGIN, counting nested blocks, is found or
                // the script is over; the words are counted only when the text ends with ';'
                while (currentIndex < sqlScriptTextLength && (nextSqlCommand.charAt(nextSqlCommand.length() - 1) != ';'
                        || BLOCK_END.matcher(tempString = nextSqlCommand.toString().toUpperCase()).results().count() < BLOCK_BEGIN.matcher(tempString).results().count())) {

                    nextSqlCommand.append(sqlScript.charAt(currentIndex++));
                }

                return SQL_OK;
            }
        }
        // A last command with no terminating ';' reaches the end of the script and is reported as
        // NO_MORE_SQL_COMMAND, so it is not executed. Each loaded line ends with '\n', so a
        // command ending in ';' always leaves currentIndex below the length.
        return (currentIndex < sqlScriptTextLength && len != 0) ? SQL_OK : NO_MORE_SQL_COMMAND;

    }
	
	/**
	 * Iterates on SQL script text and executes SQL command one by one
     * @throws SQLException Any Exception is thrown to the caller method
	 */
	public void executeSQLScript() throws SQLException {
        
	    while (prepareNextSQLCommand() != NO_MORE_SQL_COMMAND) {
            
	        try{
	            
	            stmt.execute(nextSqlCommand.toString());
	            
	        }catch(SQLException sqle){
	            
	            // When errors are ignored, the failing command is still echoed and the script goes
	            // on. Otherwise the buffer is cleared before rethrowing, so a later call does not
	            // start with the failed text.
	            if(!ignoreSQLErrros){

                    nextSqlCommand.setLength(0);
	                throw sqle;
	            }
	        }	        
	        // The ';' removed during parsing is added back for display.
	        if (!testAutomation) System.out.println(nextSqlCommand + ";");
            // The buffer is cleared so the next command starts empty. Text after a ';', such as
            // the line's '\n', becomes the start of the next command.
            nextSqlCommand.setLength(0);
        }
	}
}

/*
 * Models one test case: an id, a name that also serves as its directory name, a list of dependency
 * ids, and an ordered list of scenarios. Scenarios are added with a back-link to this case, then
 * handed out one at a time through a cursor. The result status starts undetermined. Failure codes
 * can be recorded directly, while a pass is only derived by updateTestResultStatus from the
 * scenarios' own flags.
 */
package com.drararix.cto.common;

import java.util.ArrayList;

public class TestCase 
{
	// test case status.
	public static final int NOT_DETERMINED = 0;
	public static final int PASSED = 1;
	public static final int FAILED = 2;
	public static final int FAILED_DUE_TO_DEPENDENCY = 3;
	public static final int FAILED_DUE_TO_EXISTENCE = 4;
	public static final int FAILED_DUE_TO_SYNTAX_ERROR = 5;
	public static final int FAILED_DUE_TO_WRITING_APP_OUTPUT =  6;
	public static final int FAILED_DUE_TO_PROCESS_EXECUTION = 7;
	
	// test case attributes.
	private int resultStatus = NOT_DETERMINED;
	private int id;
	private String name; 
	private ArrayList<Integer> dependsOn = null;
	private int testResult;
	private ArrayList<TestScenario> testScenariosList = new ArrayList<TestScenario>();
	private long executionTime;
	
	/**
	 * Index of the next scenario that getTestScenario returns; it only moves forward, so each
	 * scenario is handed out once.
	 */
	int currentTestScenario = 0;
	

	public TestCase()
	{
		this(-1, "not-provided");
	}
	
	public TestCase(int id, String name)
	{
		this.id = id;
		this.name = name;
	}
	
	public void setName(String name) { this.name = name; }	
	public String getName() { return this.name; }
		
	public String getTestCaseDirectoryName() { return this.name; }
		
	public void setId(int id) { this.id = id; }	
	public int getId() { return this.id; }
	
	public long getExecutionTime() { return this.executionTime; }
	public void setExecutionTime(long executionTime) { this.executionTime = executionTime; }
	
	public boolean hasAnyDependencyList()
	{
		return (dependsOn != null && dependsOn.size() > 0);
	}
	
	// dependency is provided as a comma separated list.
	public void setDependencyList(String dependencyList) throws TestSuiteException
	{		
		if(dependencyList == null) return;
		
		if(dependsOn == null) dependsOn = new ArrayList<Integer>();
				
		// Spaces are stripped before splitting, so " 3, 5 ,7" becomes "3,5,7" and adds 3, 5 and 7.
		// Ids from repeated calls are appended. An empty string yields one empty token that fails
		// to parse.
		String [] dependencyIds = dependencyList.trim().replaceAll(" ", "").split(",");
		
		for(String id: dependencyIds)
		{
			try{ dependsOn.add(Integer.valueOf(id)); }
			catch(NumberFormatException ex)
			{ 
				// Ids parsed before the bad token stay in the list when this is thrown.
				throw new TestSuiteException(
					"Invalid id <" + id + "> in the dependency list <" + dependencyList + "> for the test case <" + this.id + ">.");
			}
		}
	}
	
	public ArrayList<Integer> getDependencyList()
	{
		return this.dependsOn;
	}
	
	/**
	 * Any status other than PASSED or NOT_DETERMINED counts as failed, including each
	 * FAILED_DUE_TO code.
	 */
	public boolean hasFailedStatus() { return (this.resultStatus == PASSED || this.resultStatus == NOT_DETERMINED ? false : true); }
	public boolean hasNotDeterminedStatus() { return (this.resultStatus == NOT_DETERMINED ? true : false); }
	
	// a passed status is ignored here; it is only set by updateTestResultStatus.
	public void setTestResultStatus(int status)
	{
		if(status != PASSED)
			this.resultStatus = status;
	}
	
	public int getTestResultStatus() { return this.resultStatus; }
	
	public void addTestScenario(TestScenario scenario)
	{
		scenario.setParentTestCase(this);
		testScenariosList.add(scenario);
	}
	
	public TestScenario getTestScenario()
	{
		if(currentTestScenario < testScenariosList.size())
			return testScenariosList.get(currentTestScenario++);
		
		return null;
	}
	
	public void updateTestResultStatus()
	{
		// Runs only while the status is still undetermined and at least one scenario exists, so a
		// recorded failure is never overwritten. If any scenario has not passed, the status stays
		// NOT_DETERMINED.
		if(hasNotDeterminedStatus() && testScenariosList.size() > 0)
		{
			boolean status = true;
			for(TestScenario scenario: testScenariosList)
			{
				status = ( status && scenario.isTestScenarioStatusPassed() ? true : false);
			}
			
			if(status)
				this.resultStatus = PASSED;
		}
	}
}

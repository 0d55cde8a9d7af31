/*
 * Holds one scenario of a test case: its index, a validation mode that defaults to the data
 * validator, a queue of execution steps and the result of running them. Steps are consumed in
 * insertion order as they are fetched, and the pass flag starts true until set otherwise.
 */
package com.drararix.cto.common;

import java.util.ArrayList;

public class TestScenario 
{
	private TestCase parent = null;
	// default validation mode.
	private int scenarioValidationMode = Constants.DATA_VALADATOR_UTIL; 
	private ArrayList<TestExecutionStep> executionStepsList = new ArrayList<TestExecutionStep>();
	private int scenarioIndex;
	private int failedAtStepNumber = -1;	
	private boolean resultStatusPassed = true;
	
	public TestScenario(int index) { this.scenarioIndex = index; }
	
	public int getScenarioIndex() { return this.scenarioIndex; }
	
	public void setParentTestCase(TestCase parent) { this.parent = parent; }
	public TestCase getParentTestCase() { return this.parent; }
	
	public boolean isValidationModeFileComparison() { return (this.scenarioValidationMode == Constants.FILE_COMPARISON); }
	
	public void setValidationMode(int validationMode) { this.scenarioValidationMode = validationMode; }
	public int getValidationMode() { return this.scenarioValidationMode; }
		
	public void addExecutionStep(TestExecutionStep step)
	{
		step.setParentTestScenario(this);
		executionStepsList.add(step);
	}
	
	/**
	 * Removes the head of the list, so each step is returned once and null signals that all have
	 * been taken.
	 */
	public TestExecutionStep getExecutionStep()
	{
		TestExecutionStep retVal = null;
		if(executionStepsList.size() > 0)
		{
			retVal = executionStepsList.get(0);
			executionStepsList.remove(0);
		}
		return retVal;
	}
	
	public void setFailedExecutionStepId(int stepID)
	{
		this.failedAtStepNumber = stepID;
	}

	/**
	 * The -1 sentinel means no step failed and comes back as an empty string.
	 */
	public String getFailedExecutionStepId()
	{
		return (this.failedAtStepNumber != -1 ? String.valueOf(this.failedAtStepNumber) : "");
	}
	
	public void setTestScenarioStatusPassed(boolean status)
	{
		this.resultStatusPassed = status;
	}
	
	public boolean isTestScenarioStatusPassed()
	{
		return this.resultStatusPassed;
	}
}

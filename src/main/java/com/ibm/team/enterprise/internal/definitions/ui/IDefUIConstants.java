package com.ibm.team.enterprise.internal.definitions.ui;

/**
 * Resource definition UI constants
 * @noextend This class is not intended to be subclassed by clients.
 * 
 */
public class IDefUIConstants {
	
}

package com.ibm.team.enterprise.internal.definitions.ui;

/**
 * Help Context Ids
 * @noextend This interface is not intended to be extended by clients.
 * @noimplement This interface is not intended to be implemented by clients.
 * 
 */
public interface IHelpContextIds {

}

package com.ca.gateway.rest.commandline.command;

import org.apache.commons.cli.Option;

public class GMUOption extends Option {
	static final long serialVersionUID = -3251630396298217416L;

	/**
	 * @param longOpt value for the command line parameter
	 * @param description help text for the parameter
	 */
	public GMUOption(String longOpt, String description) {
		this(null, longOpt, false, description);
	}
	
	/**
	 * @param opt short name of the option
	 * @param longOpt value for the command line parameter
	 * @param hasArg if true then the longOpt takes a parameter
	 * @param description help text for the parameter, will be displayed at run time
	 */
	public GMUOption(String opt, String longOpt, boolean hasArg, String description) {
		super(opt == null || opt.isEmpty() ? null : opt, longOpt, hasArg, description);
	}

	/**
	 * @return an option with a long name that takes one value
	 */
	static GMUOption withArg(String longOpt, String argName, String description) {
		GMUOption option = new GMUOption(null, longOpt, true, description);
		option.setArgName(argName);
		return option;
	}

	/**
	 * @return an option with a long name that takes any number of values
	 */
	static GMUOption withArgs(String longOpt, String argName, String description) {
		GMUOption option = withArg(longOpt, argName, description);
		option.setArgs(UNLIMITED_VALUES);
		return option;
	}
}

/*
 * Holds the fixed set of top-level commands, keyed by their command-line names. The map is filled
 * once in the static block when the class loads and is only read afterwards, through the listing
 * and lookup methods.
 */
package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandRegistry {
	/**
	 * LinkedHashMap keeps registration order, so getCommands lists commands in the order the
	 * static block adds them; a repeated name replaces the earlier entry in its original slot.
	 */
	private static final Map<String, Command> commandsByName = new LinkedHashMap<String, Command>();
	/**
	 * A single application instance is shared by every command that takes one;
	 * EncodePasswordCommand and DetemplateCommand are built without it.
	 */
	private static final APIApplication app = new APIApplication();
	
	static {
		// Add the available commands to this registry.
		Command command = new BrowseCommand(app);
		commandsByName.put(command.getCommandLineName(), command);
		command = new MigrateOutCommand(app);
		commandsByName.put(command.getCommandLineName(), command);
		command = new MigrateInCommand(app);
		commandsByName.put(command.getCommandLineName(), command);
		command = new ListCommand(app);
		commandsByName.put(command.getCommandLineName(), command);
		command = new ManageMappingsCommand(app);
		commandsByName.put(command.getCommandLineName(), command);
		command = new RestmanCommand(app);
		commandsByName.put(command.getCommandLineName(), command);
		command = new EncodePasswordCommand();
		commandsByName.put(command.getCommandLineName(), command);
		command = new TemplateCommand(app);
		commandsByName.put(command.getCommandLineName(), command);
		command = new DetemplateCommand();
		commandsByName.put(command.getCommandLineName(), command);
		command = SKMCommandGroup.create(app);
		commandsByName.put(command.getCommandLineName(), command);
	}

	@NotNull
	public static Collection<Command> getCommands() {
		// Read-only view of the live map, so callers cannot add or remove commands.
		return Collections.unmodifiableCollection(commandsByName.values());
	}

	public static boolean isCommandRegistered(@NotNull String commandName) {
		return commandsByName.containsKey(commandName);
	}

	@Nullable
	public static Command getCommand(@NotNull String commandName) {
		return commandsByName.get(commandName);
	}

}

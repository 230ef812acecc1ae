package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.api.ExceptionUtils;
import com.ca.gateway.rest.api.PropertiesMapEntryType;
import com.ca.gateway.rest.api.PropertiesMapType;
import com.ca.gateway.rest.api.response.ResponseParser;
import com.ca.gateway.rest.api.response.RestmanResponseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base class for commands to run via the command-line.
 */
public abstract class Command {

  protected static final String MAP_TO = fromXorChars(toXorChars("t)\u0017Y7"));
  protected static final String MAP_BY = fromXorChars(toXorChars("t)\u0017O!"));

  private static final Logger logger = Logger.getLogger(Command.class.getName());
  private static final int helpCharWidth = 100;
  protected static final GMUOption helpOpt = new GMUOption(fromXorChars(toXorChars("Q-\u000b}")), fromXorChars(toXorChars("j \u0008zxM \u000e~xQ-\u000b}")));
  private static final GMUOption quietOption = new GMUOption(fromXorChars(toXorChars("H=\u000eh,")), fromXorChars(toXorChars("}'Gc7Mh\u0014e7Nh\u0013e=\u00198\u0015b?K-\u0014~xJ8\u000ec6\\:")));
  private static final String decodedConstant = fromXorChars(toXorChars("K-\u0014y5X&Jn4P"));
  protected static final String ERROR_ALREADY_CONNECTED = fromXorChars(toXorChars("x$\u0015h9]1Gn7W&\u0002n,\\,"));

  private static final String[] messages = {
          fromXorChars(toXorChars("\u0015h")),
          fromXorChars(toXorChars("l&\u0006o4\\h\u0013bxI:\u000ec,\u0019<\u000fhxL;\u0006j=\u0003h")),
          fromXorChars(toXorChars("|:\u0015b*")),
          fromXorChars(toXorChars("\u0003h")),
          fromXorChars(toXorChars("l&\u0006o4\\h\u0013bxZ'\u0009c=Z<Gy7\u0019<\u000fhx^)\u0013h/X1")),
          fromXorChars(toXorChars("\u0019eG")),
          fromXorChars(toXorChars("j-\u0004x*\\h\u0004b6W-\u0004y1V&Gy7\u0019<\u000fhx^)\u0013h/X1Gk9P$\u0002ix\u0011+\u000fh;Rh\u0013e=\u0019<\u0015x+Mh\u0014y7K-N")),
          fromXorChars(toXorChars("x$\u0015h9]1Gn7W&\u0002n,\\,")),
          fromXorChars(toXorChars("\u0019!\u0014-6V<GlxO)\u000bd<\u0019&\u0012`:\\:")),
          fromXorChars(toXorChars("l&\u0006o4\\h\u0013bxI)\u0015~=\u0019<\u000fhxX:\u0000x5\\&\u0013~b\u0019")),
          fromXorChars(toXorChars("p&\u0011l4P,Gl*^=\nh6M;]-")),
          fromXorChars(toXorChars("n'\u0015f1W/I#v\u0019")),
          fromXorChars(toXorChars("k=\u0009c1W/Gn7T%\u0006c<\u0003h")),
          fromXorChars(toXorChars("z'\n`9W,Gk9P$\u0002i")),
          fromXorChars(toXorChars("j8\u000ec6\\:J"))
  };

  @NotNull
  private CommandLine commandLine;

  @NotNull
  private final Properties properties = new Properties();

  @NotNull
  protected PrintStream out;

  @NotNull
  protected PrintStream err;

  @NotNull
  protected ByteArrayOutputStream baos;

  protected ResponseParser responseParser;

  /**
   * When true, suppress output for startSpinner and stopSpinner.
   */
  private boolean quiet;

  /** Controls spinner display. */
  @NotNull
  private final Timer timer = new Timer(messages[14] + getClass().getName(), true);


  protected static void removePropertyEntry(String key, PropertiesMapType properties) {
    if (properties == null) return;
    for (Iterator<PropertiesMapEntryType> iterator = properties.getProperty().iterator(); iterator.hasNext(); ) {
      PropertiesMapEntryType prop = iterator.next();
      if (prop.getKey().equals(key)) {
        iterator.remove();
      }
    }
  }

  protected Command() {
    super();
    err = System.err;
    baos = new ByteArrayOutputStream();
    out = new PrintStream(baos);
    responseParser = new ResponseParser();
  }

  /**
   * Initializes the command's options and properties.
   * <p/>
   * Calls {@link #init()}, which will in turn call the command-specific
   * initializer.
   *
   * @param args     Command-line options passed in from args[].
   * @param defaults Default values of options.
   *
   * @return True if the command has been initialized. False if
   *         help was requested or initialization failed.
   */
  public final boolean init(@NotNull final String[] args, @Nullable final Properties defaults) {
    final Options opts = getOptions();
    final CommandLineParser parser = createCommandLineParser();
    try {

      commandLine = parser.parse(opts, args);

    } catch (ParseException | IllegalArgumentException e) {

      printUsage(messages[9] + e.getMessage(), opts);
      return false;

    }

    if (commandLine.hasOption(helpOpt.getLongOpt())) {
      printUsage(null, opts);
      return false;
    }

    if (defaults != null) properties.putAll(defaults);
    quiet = hasOption(quietOption);

    try {

      init();

    } catch (IllegalArgumentException e) {

      printUsage(messages[10] + e.getMessage(), opts);
      return false;

    }

    return true;
  }

  /**
   * Creates a command line parser.
   * <p/>
   * Override if necessary
   *
   * @return New command line parser.
   */
  @NotNull
  protected CommandLineParser createCommandLineParser() {
    return new BasicParser();
  }

  /**
   * Returns the number of characters allocated for "help"-related
   * output.
   * <p/>
   * Override if necessary.
   *
   * @return Character width.
   */
  protected int getHelpCharWidth() {
    return helpCharWidth;
  }

  private void printUsage(@Nullable final String string, @NotNull final Options opts) {
    if (string != null) err.println(string);

    final HelpFormatter formatter = new HelpFormatter();
    formatter.printHelp(
            new PrintWriter(out, true),
            getHelpCharWidth(),
            getCommandLineName(),
            null,
            opts,
            HelpFormatter.DEFAULT_LEFT_PAD,
            HelpFormatter.DEFAULT_DESC_PAD,
            null,
            true
    );

    try {
      baos.writeTo(System.out);
    } catch (IOException e) {
      logger.log(Level.WARNING, messages[1] + e.getMessage(), e);
    }
  }

  protected boolean hasOption(final Option option) {
    return commandLine.hasOption(option.getLongOpt()) || properties.containsKey(option.getLongOpt());
  }

  protected String getOptionValue(@NotNull final Option option) {
    return getOptionValue(option, null);
  }

  protected String getOptionValue(@NotNull final Option option, @Nullable final String defaultValue) {
    return resolveOptionValue(commandLine, properties, option, defaultValue);
  }

  @Contract("_, _, _, !null -> !null")
  static String resolveOptionValue(@NotNull final CommandLine commandLine,
                                   @NotNull final Properties properties,
                                   @NotNull final Option option,
                                   @Nullable final String defaultValue) {
    String value = null;
    if (commandLine.hasOption(option.getLongOpt())) {
      value = commandLine.getOptionValue(option.getLongOpt());
    } else if (properties.containsKey(option.getLongOpt())) {
      value = properties.getProperty(option.getLongOpt());
    }
    if (value != null) value = value.trim();
    return value == null || value.isEmpty() ? defaultValue : value;
  }

  protected String[] getOptionValues(Option option) {
    return getOptionValues(option, null);
  }

  protected String[] getOptionValues(Option option, String[] defaults) {
    String[] result;
    if (commandLine.hasOption(option.getLongOpt())) {
      result = commandLine.getOptionValues(option.getLongOpt());
    } else if (properties.containsKey(option.getLongOpt())) {
      result = properties.getProperty(option.getLongOpt()).split(",");
    } else {
      result = defaults;
    }
    if (result != null) for (int i = 0; i < result.length; i++) {
      result[i] = result[i].trim();
    }
    return result;
  }

  @Nullable
  protected Properties getOptionProperties(@NotNull final Option option) {
    return getOptionProperties(option, null);
  }

  @Nullable
  protected Properties getOptionProperties(@NotNull final Option option, @Nullable final Properties defaultValue) {
    final String opt = option.hasLongOpt() ? option.getLongOpt() : option.getOpt();
    Properties result;

    if (commandLine.hasOption(opt)) {
      result = commandLine.getOptionProperties(opt);
    } else {
      result = defaultValue;
    }

    if (result != null) {
      for (String propertyName : result.stringPropertyNames()) {
        String propertyValue = result.getProperty(propertyName);
        if (propertyValue != null) {
          result.setProperty(propertyName, propertyValue.trim());
        }
      }
    }
    return result;
  }

  protected Integer getIntegerValue(final Option option) throws IllegalArgumentException {
    Integer result = null;
    final String value = getOptionValue(option);
    if (value != null) try {
      result = Integer.parseInt(value);
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException(value + messages[8], e);
    }
    return result;
  }

  /**
   * Initializes the child command.
   * <p/>
   * Child commands use this method to initialize any fields needed
   * before running the command via {@link #run()}. For example,
   * construct client objects.
   */
  protected abstract void init();

  /**
   * Returns command-line name for the command.
   *
   * @return Command line name.
   */
  public abstract String getCommandLineName();

  /**
   * Runs the child command.
   */
  protected abstract void run() throws Exception;

  /**
   * Returns all CLI options for the command.
   * <p/>
   * Child classes can override to add new options. They must first
   * call this method to obtain all base options provided by this
   * base class.
   *
   * @return Command's CLI options.
   */
  protected Options getOptions() {
    final Options opts = new Options();
    opts.addOption(helpOpt);
    opts.addOption(quietOption);
    DefaultOptionsUtils.addDefaultOptions(opts);
    return opts;
  }

  public boolean runCommand() {
    try {

      startSpinner();
      logger.log(Level.INFO, messages[12] + getCommandLineName());
      run();
      stopSpinner();

      if (!quiet) System.out.println();

      baos.writeTo(System.out);
      return true;
    } catch (Throwable throwable) {

      logger.log(Level.WARNING, messages[13], throwable);
      stopSpinner();
      err.println(describeError(throwable));
      //print the usage after the message
      if (throwable instanceof ParseException) {
        printUsage(null, getOptions());
      }
      return false;

    }
  }

  private String describeError(Throwable throwable) {
    String shortError = throwable.getMessage();
    String detailError = null;

    if (throwable instanceof WebApplicationException) {

      final Response r = ((WebApplicationException) throwable).getResponse();
      shortError = r.getStatusInfo().getReasonPhrase();
      detailError = responseParser.parseErrorDetail(r);

    } else if (throwable instanceof RestmanResponseException) {

      final Response r = ((RestmanResponseException) throwable).getResponse();
      shortError = r.getStatusInfo().getReasonPhrase();
      detailError = responseParser.parseErrorDetail(r);

    } else if (ExceptionUtils.causedBy(throwable, SSLException.class)) {

      shortError = messages[6];

    } else if (ExceptionUtils.causedBy(throwable, IllegalStateException.class)) {

      shortError = ExceptionUtils.getCauseIfCausedBy(throwable, IllegalStateException.class).toString();
      if (messages[7].equalsIgnoreCase(ExceptionUtils.getCauseIfCausedBy(throwable, IllegalStateException.class).getMessage())) {
        shortError = messages[4];
      }

    } else if (throwable instanceof ProcessingException && ExceptionUtils.unnestToRoot(throwable) != throwable) {

      shortError = ExceptionUtils.unnestToRoot(throwable).getMessage();

    }

    if (!quiet) System.out.println();

    final StringBuilder error = new StringBuilder();

    error.append(messages[2]);
    if(shortError != null) error.append(messages[3]).append(shortError);
    if(detailError != null) error.append(messages[5]).append(detailError);

    return error.toString();
  }

  private void startSpinner() {
    if (quiet) return;
    System.out.print(messages[11]);
    timer.scheduleAtFixedRate(new SpinnerTask(this), 0L, 500L);
  }

  private void stopSpinner() {
    if (quiet) return;
    timer.purge();
    timer.cancel();
  }

  protected String asString(List list) {
    if (list.isEmpty()) return "";
    final StringBuilder result = new StringBuilder();
    for (Object element : list) {
      result.append(element);
      result.append(messages[0]);
    }

    return result.substring(0, result.length() - 2);
  }

  protected void setErr(@NotNull final PrintStream err) {
    this.err = err;
  }

  protected void setOut(@NotNull final PrintStream out) {
    this.out = out;
  }

  protected void setResponseParser(ResponseParser responseParser) {
    this.responseParser = responseParser;
  }

  /** First step of decoding an encoded string constant. */
  private static char[] toXorChars(String of) {
    char[] result = of.toCharArray();
    if (result.length < 2) {
      result[0] = (char) (result[0] ^ 0x58);
    }
    return result;
  }

  /** Second step of decoding: XORs each character with a repeating five-value key. */
  private static String fromXorChars(char[] of) {
    for (int charPosition = 0; charPosition < of.length; charPosition++) {
      int key;
      switch (charPosition % 5) {
        case 0:
          key = 57;
          break;
        case 1:
          key = 72;
          break;
        case 2:
          key = 103;
          break;
        case 3:
          key = 13;
          break;
        default:
          key = 88;
          break;
      }
      of[charPosition] = (char) (of[charPosition] ^ key);
    }
    return new String(of).intern();
  }

}

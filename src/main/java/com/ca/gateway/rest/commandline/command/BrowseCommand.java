package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.FolderType;
import com.ca.gateway.rest.api.ItemNode;
import com.ca.gateway.rest.api.resource.RESTManClient;
import com.ca.gateway.rest.api.resource.impl.FolderEntityResource;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.jetbrains.annotations.NotNull;

public class BrowseCommand extends GatewayCommand {
    private static final String[] messages = new String[]{
    		decodeString(toXorChars("o}y/8M}{\"}Z4\"ghI`gjwZ4\"gvGpj\u0003|\u00044a%l\u0008v`>p\u0006")),
    		decodeString(toXorChars("n[C\u000e]z")),
    		decodeString(toXorChars("e{}/8\\|n$8Gzjj~Gxk/j\u0008yn>{@q|jl@q/:y\\|4jm[}a-8\\|jj~Af|>8Gr/")),
    		decodeString(toXorChars("f{/,wDpj88N{z$|\u0008u{jhI`gp8")),
    		decodeString(toXorChars("f{/#lMy/,w]zkjoA`gjqL./")),
    		decodeString(toXorChars("{\u007ff:hAzhjyF4j'h\\m/'y\\wgd")),
    		decodeString(toXorChars("n{c.}Z4a%l\u0008r`?vL./")),
    		decodeString(toXorChars("\r979")),
    		decodeString(toXorChars("Jf`=kM"))};

    private static final Logger logger = Logger.getLogger(BrowseCommand.class.getName());
    private String path = null;
    private String nodeId = null;
    private boolean recursive = false;
    private boolean showIds = false;

    private final static Option pathOption = new GMUOption(decodeString(toXorChars("Xu{\"")),
            decodeString(toXorChars("Xu{\"8Gr/>pM4i%tLq}jlG4m8w_gj"))) {
        static final long serialVersionUID = -1648661638918755656L;
        private final static String argName = decodeString(toXorChars("\u007fjc\u000bWk%\u007f\u000eFq"));

        {
            setArgName(argName);
            setArgs(1);
        }

        private static char[] toXorChars(final String stringToXor) {
            final char[] value = stringToXor.toCharArray();
            if (value.length < 2) {
                value[0] = (char) (value[0] ^ 0x32);
            }
            return value;
        }

        private static String decodeString(final char[] b) {
            final char[] key = {25, 5, 15, 111, 50};
            for (int i = 0, bLen = b.length; i < bLen; i++) {
                final char c = (char) (b[i] ^ key[i % key.length]);
                b[i] = c;
            }
            return new String(b).intern();
        }
    };

    private final static Option nodeIdOption = new GMUOption("", decodeString(toXorChars("F{k/QL")), true,
            decodeString(toXorChars("Ap/%~\u0008`g/8N{c.}Z4{%8Jf`=kM")))
            {
                static final long serialVersionUID = -9143600451189188044L;
                private final static String argName = decodeString(toXorChars("zn"));

                {
                    setArgName(argName);
                }

                private static char[] toXorChars(final String stringToXor) {
                    final char[] value = stringToXor.toCharArray();
                    if (value.length < 2) {
                        value[0] = (char) (value[0] ^ 0x70);
                    }
                    return value;
                }

                private static String decodeString(final char[] b) {
                    final char[] key = {19, 10, 25, 28, 112};
                    for (int i = 0, bLen = b.length; i < bLen; i++) {
                        final char c = (char) (b[i] ^ key[i % key.length]);
                        b[i] = c;
                    }
                    return new String(b).intern();
                }
            };

    private final static Option recursiveOption = new GMUOption("",
            decodeString(toXorChars("Zql?j[}y/")),
            false,
            decodeString(toXorChars("Ix|%8D}|>8\\|jj{Gz{/v\\g/%~\u0008`g/8[am,wDpj8k"))
            );

    private final static Option showIdsOption = new GMUOption(decodeString(toXorChars("[|`=QLg")),
                                                        decodeString(toXorChars("[|`=8\\|jjqL4`,8Mul\"8A`j'")));

    public BrowseCommand(APIApplication app)
    {
        super(app);
    }

    @Override
    public String getCommandLineName() {
        return messages[8];
    }

    @Override
    protected Options getOptions() {
        final Options options = super.getOptions();

        OptionGroup requiredPathOrNodeId = new OptionGroup();
        requiredPathOrNodeId.addOption(nodeIdOption);
        requiredPathOrNodeId.addOption(pathOption);
        options.addOptionGroup(requiredPathOrNodeId);

        options.addOption(recursiveOption);
        options.addOption(showIdsOption);

        return options;
    }

    @Override
    protected void init() {
        try {
            super.init();
            path = getOptionValue(pathOption);
            nodeId = getOptionValue(nodeIdOption);

            if (path != null && nodeId != null) {
                throw new IllegalArgumentException(messages[0]);
            }


            recursive = hasOption(recursiveOption);
            showIds = hasOption(showIdsOption);
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    @Override
    public void run(@NotNull RESTManClient client) throws Exception {
        FolderEntityResource resource = (FolderEntityResource) client
            .getApiEntityResource(FolderType.class);

        List<ItemNode> findFrom = new ArrayList<>();
        ItemNode rootNode = resource
            .getPaletteTree(FolderEntityResource.rootFolderID, null,
                            recursive || path != null || nodeId != null);

        if (nodeId == null && path == null) {
            findFrom.add(rootNode);
        } else if (path != null) {
            findFrom = ItemNode.findNodeByPath(rootNode, PathUtils.getPathElements(path),
                                               messages[1]);
            if (findFrom.size() == 0) {
                throw new IllegalStateException(messages[3] + path);
            }
        } else {
            final ItemNode itemNode = ItemNode.getNodeById(rootNode, nodeId);
            if (itemNode == null) {
                throw new IllegalStateException(messages[4] + nodeId);
            }
            findFrom.add(itemNode);
        }

        if (findFrom.size() > 1) {
            logger.warning(messages[2] + findFrom.size());
        }

        ItemNode foundNode = null;
        for (final ItemNode node : findFrom) {
            if (node == null) {
                logger.warning(messages[5]);
            } else {
                foundNode = node;
                break;
            }
        }

        if (foundNode == null) {
            throw new IllegalStateException(messages[6] + path);
        }

        // output a header line
        final String foundPathStr = PathUtils.getPathString(foundNode.getNodePath());
        out.println(
            (foundNode.getId().equals(FolderEntityResource.rootFolderID) ? "" : foundPathStr)
            + (showIds ? "\t" + foundNode.getId() : "")
            + ""
            );

        printTree(foundNode, "");
    }

    private void printTree(final ItemNode parent, final String nodePath) {
        for (final ItemNode node : parent.getChildItems()) {
            printNode(node, nodePath);
            if (recursive && !node.isLeaf()) {
                printTree(node, nodePath + node.getName() + "/");
            }
        }
    }

    private void printNode(ItemNode node, String nodePath) {
        final StringBuffer line = new StringBuffer();
        line.append(String.format(messages[7], node.getType()
                .toLowerCase()));
        line.append("\t");
        if (showIds) {
            line.append(node.getId());
            line.append("\t");
        }
        line.append(nodePath);
        line.append(node.getId().equals(FolderEntityResource.rootFolderID) ? "" : node.getName());
        this.out.println(line);
    }

    private static char[] toXorChars(final String stringToXor) {
        final char[] value = stringToXor.toCharArray();
        if (value.length < 2) {
            value[0] = (char) (value[0] ^ 0x18);
        }
        return value;
    }

    private static String decodeString(final char[] b) {
        final char[] key = {40, 20, 15, 74, 24};
        for (int i = 0, bLen = b.length; i < bLen; i++) {
            final char c = (char) (b[i] ^ key[i % key.length]);
            b[i] = c;
        }
        return new String(b).intern();
    }
}

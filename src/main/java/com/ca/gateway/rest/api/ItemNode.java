/*
 * Links named, typed nodes in both directions. addChild sets the child's parent and appends the
 * child, and getNodePath climbs the parent links. The two static lookups search down from a root:
 * one by id over every node, the other by a path of names that passes only through nodes of type
 * FOLDER.
 */
package com.ca.gateway.rest.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A node of the gateway's folder tree: a folder with its children, or a leaf entity. */
public class ItemNode {
    private final String id, name, type;
    private final List<ItemNode> childItems = new ArrayList<>();
    /**
     * Null for a root; only addChild sets it.
     */
    private ItemNode parent;

    public ItemNode(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getType() { return type; }
    public List<ItemNode> getChildItems() { return childItems; }
    public ItemNode getParent() { return parent; }

    /** Adds a child and sets its parent to this node. */
    public void addChild(ItemNode child) {
        child.parent = this;
        childItems.add(child);
    }

    /** True unless this node is a folder. */
    public boolean isLeaf() { return !"FOLDER".equals(type); }

    /** Names from below the root down to this node; empty for the root. */
    public String[] getNodePath() {
        List<String> names = new ArrayList<>();
        // The root's own name is never added, because the loop stops at the node with no parent.
        // For root, a, b, calling this on b yields [a, b].
        for (ItemNode n = this; n.parent != null; n = n.parent) names.add(n.name);
        Collections.reverse(names);
        return names.toArray(new String[0]);
    }

    /** The first node with this id, depth-first, or null. */
    public static ItemNode getNodeById(ItemNode root, String id) {
        // A root whose id is null is not matched, but its children are still searched, depth
        // first.
        if (root == null || root.id != null && root.id.equals(id)) return root;
        for (ItemNode c : root.childItems) {
            ItemNode found = getNodeById(c, id);
            if (found != null) return found;
        }
        return null;
    }

    /** Every node at the path below root (folders, then a last element of the given type; null type = any). */
    public static List<ItemNode> findNodeByPath(ItemNode root, String[] pathElements, String type) {
        List<ItemNode> found = new ArrayList<>();
        if (root == null) return found;
        // An empty path returns the root itself, whatever its type.
        if (pathElements.length == 0) {
            found.add(root);
            return found;
        }
        find(root, pathElements, 0, type, found);
        return found;
    }

    private static void find(ItemNode node, String[] path, int i, String type, List<ItemNode> found) {
        boolean last = i == path.length - 1;
        for (ItemNode c : node.childItems) {
            // Every child with the wanted name is followed, so same-named siblings can each
            // contribute. For the path [a, b] and the type POLICY, every folder named a is entered
            // and its children named b with type POLICY are collected. A non-folder at an inner
            // step, or a wrong type at the last step, is skipped.
            if (!path[i].equals(c.name)) continue;
            if (last && (type == null || type.equals(c.type))) found.add(c);
            else if (!last && "FOLDER".equals(c.type)) find(c, path, i + 1, type, found);
        }
    }
}

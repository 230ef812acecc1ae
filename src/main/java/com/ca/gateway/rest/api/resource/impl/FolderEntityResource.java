/*
 * Lists folders and builds folder trees that also hold services and policies. getPaletteTree lists
 * every included type through the resources registered in RESTManClient. It records each item's
 * parent folder id, then links children to parents found among the listed items. Folder creation
 * POSTs the XML and leaves the status check to the caller.
 */
package com.ca.gateway.rest.api.resource.impl;

import com.ca.gateway.rest.api.FolderType;
import com.ca.gateway.rest.api.ItemNode;
import com.ca.gateway.rest.api.ItemReferenceType;
import com.ca.gateway.rest.api.ManagedObjectType;
import com.ca.gateway.rest.api.ManagedObjectUtils;
import com.ca.gateway.rest.api.resource.ApiEntityResource;
import com.ca.gateway.rest.api.resource.RESTManClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class FolderEntityResource extends ApiEntityResource {
    public static final String rootFolderID = "0000000000000000000000000000ffff";
    public static final String itemType = "FOLDER";

    public FolderEntityResource(RESTManClient client) {
        super(client, itemType, "folders", FolderType.class);
    }

    /**
     * Builds the tree of folders, services and policies below a folder.
     *
     * @param types     the item types to include besides folders, or null for all
     * @param wholeTree false for the folder's own children only
     */
    public ItemNode getPaletteTree(String folderId, List<String> types, boolean wholeTree) {
        Map<String, ItemNode> nodes = new HashMap<>();
        Map<ItemNode, String> parentIds = new LinkedHashMap<>();
        // Folders are always included, because the tree's nodes hang off them. The types filter
        // only removes services or policies.
        for (String type : Arrays.asList(itemType, ServiceEntityResource.itemType, PolicyEntityResource.itemType)) {
            if (types != null && !type.equals(itemType) && !types.contains(type)) continue;
            ApiEntityResource resource = client.getApiEntityResourceFromTypeName(type);
            for (ItemReferenceType item : resource.listItems(null).getItem()) {
                ItemNode node = new ItemNode(item.getId(), item.getName(), type);
                // Nodes are keyed by id alone, so an item sharing an id with an earlier one
                // replaces it in this map.
                nodes.put(item.getId(), node);
                // The listed Item's resource is cast to the managed object, and each resource
                // reads the parent id in its own way.
                parentIds.put(node, resource.folderIdOf((ManagedObjectType) item.getResource()));
            }
        }
        ItemNode top = nodes.get(folderId);
        // The folderId must be a listed folder, or of an included type, or this throws.
        if (top == null) throw new IllegalArgumentException("No folder with id " + folderId);
        for (Map.Entry<ItemNode, String> entry : parentIds.entrySet()) {
            ItemNode parent = entry.getValue() == null ? null : nodes.get(entry.getValue());
            // Items whose parent id is null or unlisted are left out. Without wholeTree, only
            // direct children of top attach. For example, with folder A in top and service S in A,
            // the false case gives top with A only, while true also puts S under A.
            if (parent != null && (wholeTree || parent == top)) parent.addChild(entry.getKey());
        }
        return top;
    }

    /** POSTs the folder; the caller checks the status (201 when created). */
    public Response createFolder(FolderType folder) {
        Response response = client.target("folders").request(MediaType.APPLICATION_XML).post(Entity.entity(
                ManagedObjectUtils.toXml(ManagedObjectUtils.objectFactory.createFolder(folder)), MediaType.APPLICATION_XML));
        // Buffering lets the caller read the body after checking the status without the stream
        // being consumed.
        response.bufferEntity();
        return response;
    }

    @Override
    protected String nameOf(ManagedObjectType object) {
        FolderType folder = (FolderType) object;
        // The name is a wrapped element, so a folder without one yields null.
        return folder.getName() == null ? null : folder.getName().getValue();
    }

    @Override
    public String folderIdOf(ManagedObjectType object) {
        return ((FolderType) object).getFolderId();
    }
}

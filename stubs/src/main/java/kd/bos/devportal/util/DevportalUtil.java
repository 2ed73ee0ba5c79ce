// Stand-in of the host platform: developer-portal tree helpers.
package kd.bos.devportal.util;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class DevportalUtil {

    /** Adds to parent, in list order, each node whose parent id is the parent's id and that it does not hold yet. */
    public static void buildNode(TreeNode parent, List<TreeNode> nodes) {
        if (parent == null || nodes == null || parent.getId() == null) {
            return;
        }
        for (TreeNode node : nodes) {
            if (node == parent || !parent.getId().equals(node.getParentid())) {
                continue;
            }
            if (parent.getChildren() == null || !parent.getChildren().contains(node)) {
                parent.addChild(node);
            }
        }
    }
}

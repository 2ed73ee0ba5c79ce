package kd.hdtc.hrec.business.external;

import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

/**
 * 外部调用hrcloud与app结构领域服务
 */
public interface IHbssHrCloudAppDomainService {

    /**
     * 获取hr产品树
     *
     * @return 返回TreeNode根节点
     */
    TreeNode getHrCloudRootNode();

    /**
     * 获取hr产品树
     *
     * @return 返回TreeNode根节点
     */
    TreeNode getHrCloudRootNode(QFilter cloudFilter, QFilter appFilter);


    /**
     * 构建hr产品树
     *
     * @return 返回TreeNode根节点
     */
    TreeNode buildHrCloudRootNode();

}

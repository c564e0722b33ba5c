package cn.lordatix.jtgb.fm927.service.dao;

import java.util.List;

/**
 * 操作数据库的接口
 * 
 * @param <T>
 *          需要操作的对象
 */
public interface IBaseDao<T> {

  /** 插入一个对象 */
  public abstract long insert(T value);

  /** 更新一个对象 */
  public abstract long update(T value);

  /** 删除一个对象 */
  public abstract long remove(T value);

  /** 根据键值查询一个对象 */
  public abstract T findByKey(Object key);

  /** 查询所有对象 */
  public abstract List<T> findAll();
}

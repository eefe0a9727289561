/*
 * Builds reflection metadata for one class. The constructor first turns each JavaBean property
 * except "class" into a FieldHolder. It then adds public non-static fields that have no matching
 * property, so accessor-based entries win. After that it fills a second map with the class's own
 * declared non-static fields and merges in the superclass holder's map, obtained through
 * Bean.getBeanHolder. The superclass holder did the same walk for its own superclass, so the
 * private map ends up covering every ancestor.
 */
package com.gartalix.commons.reflect.beanHolder;

import com.gartalix.commons.reflect.Bean;
import com.gartalix.commons.reflect.BeanHolder;
import com.gartalix.commons.reflect.FieldHolder;
import com.gartalix.commons.reflect.beanHolder.FieldHoder.FieldHolderImpl;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Bean Holder 抽象类，实现部分方法，以及处理private field的方法
 * 
 */
public abstract class AbstractBeanHolderImpl<T> implements BeanHolder<T> {
  /**
   * The described class, assigned first because every later step in the constructor reads it.
   */
  protected  Class<T> clazz;

  protected  BeanInfo beanInfo;
  /**
   * field holder 缓存器
   */
  protected  HashMap<String, FieldHolder> fieldHolderMap = new HashMap<String, FieldHolder>();
  /**
   * Keyed by field name, this holds declared and inherited non-static fields of any visibility; it
   * is separate from fieldHolderMap and not consulted by getFieldHolder.
   */
  protected  HashMap<String, FieldHolder> privateFieldHolderMap = new HashMap<String, FieldHolder>();

  public AbstractBeanHolderImpl(Class<T> clazz) {
    this.clazz = clazz;
    /**
     * bean info 获取get,set等修饰的属性
     */
    try {
      // An IntrospectionException is printed and turned into BeanNotFindException carrying the
      // class name.
      beanInfo = Introspector.getBeanInfo(clazz);
    } catch (IntrospectionException e) {
      e.printStackTrace();
      throw new BeanNotFindException(clazz.getName());
    }
    PropertyDescriptor[] props = beanInfo.getPropertyDescriptors();
    for (PropertyDescriptor propertyDescriptor : props) {
      String propertyName = propertyDescriptor.getName();
      // The case-insensitive test drops the "class" property that getClass produces, and also any
      // property spelled "Class".
      if (propertyName.equalsIgnoreCase("class")) {
        continue;
      }
      // createFieldHolder is overridable and runs from this constructor, so an override executes
      // before a subclass's own field initializers.
      FieldHolder fieldHolder = this.createFieldHolder(propertyDescriptor);
      fieldHolderMap.put(propertyName, fieldHolder);
    }
    /**
     * bean的public filed，没有getter setter 但是是public的属性
     */
    this.addPublicFields(fieldHolderMap);

    // 把当前类声明的所有非static字段加入进去
    this.privateFieldHolderMap(privateFieldHolderMap);
  }

  /**
   * @param fieldHolderMap
   */
  protected void privateFieldHolderMap(HashMap<String, FieldHolder> fieldHolderMap) {
    // getDeclaredFields includes private members but not inherited ones; those come from the
    // superclass merge below.
    Field[] fieldArray = this.clazz.getDeclaredFields();
    for (Field field : fieldArray) {
      int modifier = field.getModifiers();
      if(Modifier.isStatic(modifier)){
        continue;
      }
      String name = field.getName();
      // The map here is privateFieldHolderMap, so an entry already present keeps its first holder.
      if(fieldHolderMap.get(name)!=null){
        continue;
      }
      FieldHolder fieldHolder  = this.createFieldHolder(field);
      fieldHolderMap.put(name, fieldHolder);
    }
    // 为了获取父类的private
    Class<?> superClass = this.clazz.getSuperclass();
    // Superclass entries are copied after the own fields; on a shared name the class's own field
    // stays. Object has no superclass, which ends the walk.
    if(superClass!=null){
      // The returned holder must be a BeanHolderImpl, or this cast throws ClassCastException.
      BeanHolderImpl<?> beanHolderImpl = (BeanHolderImpl<?>) Bean.getBeanHolder(superClass);
      beanHolderImpl.privateFieldHolderMap.forEach(this.privateFieldHolderMap::putIfAbsent);
    }
  }

  /**
   * @param fieldHolderMap
   */
  protected void addPublicFields(HashMap<String, FieldHolder> fieldHolderMap) {
    // getFields returns public fields declared here and in superclasses and interfaces.
    Field[] fieldArray = this.clazz.getFields();
    for (Field field : fieldArray) {
      int modifier = field.getModifiers();
      if(Modifier.isStatic(modifier)){
        continue;
      }
      // 如果已经有get,set方法的上去了，我们就不再使用这个public属性
      String name = field.getName();
      // For example, with getName/setName and a public field name, the property-based holder from
      // the constructor stays and the field is ignored.
      if(fieldHolderMap.get(name)!=null){
        continue;
      }
      FieldHolder fieldHolder  = this.createFieldHolder(field);
      fieldHolderMap.put(name, fieldHolder);
    }

  }

  /**
   * 根据property创建一个fieldHolder
   * 
   * @param propertyDescriptor
   * @return
   */
  protected FieldHolder createFieldHolder(PropertyDescriptor propertyDescriptor) {
    // Passing this lets each FieldHolder refer back to its owning bean holder.
    return new FieldHolderImpl<T>(propertyDescriptor, this.clazz, this);
  }

  /**
   * 
   * 根据field创建一个fieldHolder
   * 
   * @param field
   * @return
   */
  protected FieldHolder createFieldHolder(Field field) {
    return new FieldHolderImpl<T>(field, this.clazz, this);

  }

  /**
   * Returns null if the field is not declared here and findParent is false. Otherwise the search
   * walks up the superclasses and returns null once no class declares the name.
   */
  protected Field getFieldByName(Class clazz, String fieldName, Boolean findParent) {
    Field result = null;
    if(clazz == null){
      return null;
    }
    try {
      result = clazz.getDeclaredField(fieldName);
    } catch (SecurityException e) {
      e.printStackTrace();
      throw e;
    } catch (NoSuchFieldException e) {
      if(findParent){
        // For example, if B extends A and only A declares x, the lookup on B fails, recurses to A
        // and returns A's field.
        result = this.getFieldByName(clazz.getSuperclass(), fieldName, findParent);
      }
    }
    return result;
  }

  @Override
  public FieldHolder getFieldHolder(String fieldName) {
    // Looks only in the property/public map and returns null for an unknown name.
    return this.getFieldMap().get(fieldName);
  }

  @Override
  public Map<String, FieldHolder> getFieldMap() {
    // Returns the internal map itself, so changes by a caller alter this holder.
    return this.fieldHolderMap;
  }

  @Override
  public T getNewInstance() {
    // A failed instantiation is printed and rethrown unchecked.
    try {
      // Class.newInstance needs an accessible no-argument constructor.
      return this.clazz.newInstance();
    } catch (InstantiationException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    } catch (SecurityException e) {
      e.printStackTrace();
      throw e;
    }
  }


  @Override
  public Map<String, FieldHolder> getPrivateFieldMap() {
    return this.privateFieldHolderMap;
  }



  public static void main(String[] args) {
    // Because of the superclass walk, the printed map for Exception also contains the fields
    // Throwable declares.
    BeanHolder beanHolder = new BeanHolderImpl<>(Exception.class);
    Map<String, FieldHolder> privateFieldMap = beanHolder.getPrivateFieldMap();
    System.out.print(privateFieldMap);
  }

}

/*
 * Implements a DAO that declares no queries; its one static method tells the database builder that
 * no converter classes need to be passed in for it.
 */
package homedao;

import java.util.Collections;
import java.util.List;

import kotlin.reflect.KClass;

/**
 * Room's implementation of HomeContentDao.
 */
public final class HomeContentDao_Impl implements HomeContentDao {

  /**
   * Type converters that the database builder must be given (addTypeConverter) for this DAO. There
   * are none: Room creates the converters of home_content_table itself.
   */
  public static List<KClass<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

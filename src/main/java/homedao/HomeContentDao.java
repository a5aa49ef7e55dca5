package homedao;

import androidx.room.Dao;

/**
 * Data access object of home_content_table (HomeContentDatabase).
 */
@Dao
public interface HomeContentDao {
}

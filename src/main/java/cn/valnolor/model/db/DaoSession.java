/*
 * Holds one DAO per entity type for a single session over a shared Database. The constructor takes
 * each DAO's config from the map that DaoMaster filled, sets the requested identity scope on it,
 * builds the DAO on that config, and registers the DAO under its entity class. Generic session
 * operations can then find the right DAO from an entity's class. The getters return the same six
 * DAO instances for as long as the session lives.
 */
package cn.valnolor.model.db;

import cn.valnolor.model.entity.TagEntity;
import cn.valnolor.model.entity.UserEntity;
import cn.valnolor.model.entity.VideoEntity;
import cn.valnolor.model.entity.note.BlockEntity;
import cn.valnolor.model.entity.note.NoteEntity;
import cn.valnolor.model.entity.note.TrailsEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

	private final DaoConfig blockEntityConfig;
	private final DaoConfig noteEntityConfig;
	private final DaoConfig trailsEntityConfig;
	private final DaoConfig tagEntityConfig;
	private final DaoConfig userEntityConfig;
	private final DaoConfig videoEntityConfig;

	private final BlockEntityDao blockEntityDao;
	private final NoteEntityDao noteEntityDao;
	private final TrailsEntityDao trailsEntityDao;
	private final TagEntityDao tagEntityDao;
	private final UserEntityDao userEntityDao;
	private final VideoEntityDao videoEntityDao;

	/**
	 * daoConfigMap must hold all six DAO classes; a missing entry makes get return null, and the
	 * call on that null then throws NullPointerException.
	 */
	public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		blockEntityConfig = daoConfigMap.get(BlockEntityDao.class).a();
		// The scope type comes from the caller, for example IdentityScopeType.Session from
		// DaoMaster.newSession().
		blockEntityConfig.initIdentityScope(type);

		noteEntityConfig = daoConfigMap.get(NoteEntityDao.class).a();
		noteEntityConfig.initIdentityScope(type);

		trailsEntityConfig = daoConfigMap.get(TrailsEntityDao.class).a();
		trailsEntityConfig.initIdentityScope(type);

		tagEntityConfig = daoConfigMap.get(TagEntityDao.class).a();
		tagEntityConfig.initIdentityScope(type);

		userEntityConfig = daoConfigMap.get(UserEntityDao.class).a();
		userEntityConfig.initIdentityScope(type);

		videoEntityConfig = daoConfigMap.get(VideoEntityDao.class).a();
		videoEntityConfig.initIdentityScope(type);

		// The DAOs are built only after all six configs have their identity scope, and each
		// receives this session.
		blockEntityDao = new BlockEntityDao(blockEntityConfig, this);
		noteEntityDao = new NoteEntityDao(noteEntityConfig, this);
		trailsEntityDao = new TrailsEntityDao(trailsEntityConfig, this);
		tagEntityDao = new TagEntityDao(tagEntityConfig, this);
		userEntityDao = new UserEntityDao(userEntityConfig, this);
		videoEntityDao = new VideoEntityDao(videoEntityConfig, this);

		// Keyed by entity class, so a generic session call given a BlockEntity is routed to
		// blockEntityDao.
		registerDao(BlockEntity.class, blockEntityDao);
		registerDao(NoteEntity.class, noteEntityDao);
		registerDao(TrailsEntity.class, trailsEntityDao);
		registerDao(TagEntity.class, tagEntityDao);
		registerDao(UserEntity.class, userEntityDao);
		registerDao(VideoEntity.class, videoEntityDao);
	}

	public void clear() {
		blockEntityConfig.c();
		noteEntityConfig.c();
		trailsEntityConfig.c();
		tagEntityConfig.c();
		userEntityConfig.c();
		videoEntityConfig.c();
	}

	public BlockEntityDao getBlockEntityDao() {
		return blockEntityDao;
	}

	public NoteEntityDao getNoteEntityDao() {
		return noteEntityDao;
	}

	public TagEntityDao getTagEntityDao() {
		return tagEntityDao;
	}

	public TrailsEntityDao getTrailsEntityDao() {
		return trailsEntityDao;
	}

	public UserEntityDao getUserEntityDao() {
		return userEntityDao;
	}

	public VideoEntityDao getVideoEntityDao() {
		return videoEntityDao;
	}

}

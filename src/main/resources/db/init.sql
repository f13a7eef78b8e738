CREATE TABLE audit_state (stateId INT PRIMARY KEY, stateName VARCHAR(50));
CREATE TABLE sys_role (id VARCHAR(32) PRIMARY KEY, code VARCHAR(50), name VARCHAR(50));
CREATE TABLE sys_user_role (userId VARCHAR(32), roleId VARCHAR(32), cbdwid VARCHAR(32));
CREATE TABLE sys_role_menu (roleId VARCHAR(32), menuId VARCHAR(32));
CREATE OR REPLACE VIEW `user` AS
SELECT u.id, un.name AS unitname, uu.name AS unionname
FROM sys_user u LEFT JOIN sys_unit un ON un.id = u.unitid LEFT JOIN sys_unit uu ON uu.id = un.unionid;

INSERT INTO audit_state VALUES (4000, '未提交'), (4005, '待校工会审核'), (4010, '校工会审核不通过'), (4015, '待分管校领导审核'), (4020, '审核通过');

INSERT INTO proposal_type (id, typeName) VALUES ('pt1', '教学科研'), ('pt2', '后勤保障');
INSERT INTO proposal_undertake (id, name) VALUES ('ut1', '后勤处'), ('ut2', '教务处');

INSERT INTO sys_unit (id, name, unionid) VALUES
('union1', '计算机学院分工会', NULL), ('union2', '机关分工会', NULL),
('unit1', '计算机学院', 'union1'), ('unit2', '后勤处', 'union2');

INSERT INTO sys_user (id, loginname, username, unitid, salt, password) VALUES
('u_admin', 'admin', '系统管理员', 'unit2', 's1', SHA2(CONCAT('s1', '123456'), 256)),
('u_union', 'union', '校工会', 'unit2', 's2', SHA2(CONCAT('s2', '123456'), 256)),
('u_leader', 'leader', '分管校领导', 'unit2', 's3', SHA2(CONCAT('s3', '123456'), 256)),
('u_teacher', 'teacher', '教师', 'unit1', 's4', SHA2(CONCAT('s4', '123456'), 256));

INSERT INTO sys_menu (id, name, href, icon, permission) VALUES
('m1', '撰写建议', '/platform/offerAdviceWrite', 'fa-edit', 'offerAdvice.write'),
('m2', '我的建议', '/platform/offerAdviceMine', 'fa-list', 'offerAdvice.mine'),
('m3', '校工会审核', '/platform/offerAdvice/schoolUnionAudit', 'fa-check', 'offerAdvice.schoolUnionAudit'),
('m4', '分管校领导审核', '/platform/offerAdvice/leaderAudit', 'fa-gavel', 'offerAdvice.leaderAudit'),
('m5', '建议查询', '/platform/offerAdviceQuery', 'fa-search', 'offerAdvice.query');

INSERT INTO sys_role (id, code, name) VALUES
('r_admin', 'sysadmin', '系统管理员'), ('r_a06', 'A06', '校工会'),
('153cba3fb88b4c88b7c1002f0eb63749', 'T04', '分管校领导'), ('r_staff', 'staff', '教职工');

INSERT INTO sys_role_menu (roleId, menuId) VALUES
('r_admin', 'm1'), ('r_admin', 'm2'), ('r_admin', 'm3'), ('r_admin', 'm4'), ('r_admin', 'm5'),
('r_a06', 'm3'), ('153cba3fb88b4c88b7c1002f0eb63749', 'm4'),
('r_staff', 'm1'), ('r_staff', 'm2'), ('r_staff', 'm5');

INSERT INTO sys_user_role (userId, roleId, cbdwid) VALUES
('u_admin', 'r_admin', NULL), ('u_union', 'r_a06', NULL), ('u_union', 'r_staff', NULL),
('u_leader', '153cba3fb88b4c88b7c1002f0eb63749', 'ut1'), ('u_leader', 'r_staff', NULL),
('u_teacher', 'r_staff', NULL);

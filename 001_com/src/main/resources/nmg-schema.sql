-- Tables the gateway reads (SQL Server names, run by H2 in MSSQLServer mode) and a few rows.
-- Created afresh at each start: an in-memory database of seed data.
DROP SCHEMA IF EXISTS dbo CASCADE;
CREATE SCHEMA dbo;

CREATE TABLE dbo.SystemSettings (defaultSourceAttribution VARCHAR(100));
INSERT INTO dbo.SystemSettings VALUES ('Ads by NMG');

CREATE TABLE dbo.AdvertiserSource (AdvertiserSourceID INT PRIMARY KEY, Name VARCHAR(100) NOT NULL,
    Attribution VARCHAR(100), AdvertiserCategoryID INT NOT NULL);
INSERT INTO dbo.AdvertiserSource VALUES (1, 'LPA', NULL, 1);
INSERT INTO dbo.AdvertiserSource VALUES (2, 'DealMap', 'Deals by DealMap', 3);
INSERT INTO dbo.AdvertiserSource VALUES (3, 'CityGrid', 'Powered by CityGrid', 3);
INSERT INTO dbo.AdvertiserSource VALUES (4, 'Nimble', NULL, 3);
INSERT INTO dbo.AdvertiserSource VALUES (5, 'MobileSpinach', 'Offers by MobileSpinach', 3);

CREATE TABLE dbo.Country (CountryID INT PRIMARY KEY, Alpha2 CHAR(2), Alpha3 CHAR(3), Name VARCHAR(100));
INSERT INTO dbo.Country VALUES (1, 'US', 'USA', 'United States');
INSERT INTO dbo.Country VALUES (2, 'DE', 'DEU', 'Germany');

CREATE TABLE dbo.NetworkOperator (NetworkOperatorID INT PRIMARY KEY, NetworkOperatorName VARCHAR(100));
INSERT INTO dbo.NetworkOperator VALUES (1, 'AT&T');
INSERT INTO dbo.NetworkOperator VALUES (2, 'T-Mobile');

CREATE TABLE dbo.NetworkOperatorAliases (OperatorID INT, NetworkOperatorAlias VARCHAR(100));
INSERT INTO dbo.NetworkOperatorAliases VALUES (1, 'ATT');
INSERT INTO dbo.NetworkOperatorAliases VALUES (2, 'Telekom');

CREATE TABLE dbo.HomeNetworkIdentifier (NetworkOperatorID INT, CountryID INT, MCC INT, MNC INT);
INSERT INTO dbo.HomeNetworkIdentifier VALUES (1, 1, 310, 410);
INSERT INTO dbo.HomeNetworkIdentifier VALUES (2, 1, 310, 260);
INSERT INTO dbo.HomeNetworkIdentifier VALUES (2, 2, 262, 1);

-- Checkin trace tables written through JPA (CheckinTraceDao)
DROP TABLE IF EXISTS CheckinAdTrace;
CREATE TABLE CheckinAdTrace (CheckinID BIGINT PRIMARY KEY, TransactionID VARCHAR(36), Creatives VARCHAR(1000));
DROP TABLE IF EXISTS CheckinAdGeoTrace;
CREATE TABLE CheckinAdGeoTrace (GeoCheckinID BIGINT PRIMARY KEY, GeoTransactionID VARCHAR(64), Creatives VARCHAR(1000));
